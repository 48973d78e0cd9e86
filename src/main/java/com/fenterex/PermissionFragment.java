/*
 * A retained fragment that runs one runtime-permission request at a time and reports the outcome
 * through a callback. askPermissions stores the callback under a random request code. On API 23
 * and above it calls requestPermissions; below that it reports granted at once.
 * onRequestPermissionsResult clears the pending flag, looks up the callback by code and reports
 * either granted or the list of denied permissions.
 */
package com.fenterex;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;

import com.melviria.NativeBridge;

import java.util.ArrayList;
import java.util.Random;

public class PermissionFragment extends Fragment {

    private boolean requestPending;
    private final SparseArray<PermissionRequester.PermissionCallback>
            callbacks = new SparseArray<>();
    private final Random random = new Random();

    public PermissionFragment() {
    }

    public void askPermissions(String[] perms, PermissionRequester.PermissionCallback callback) {
        // Only one request may be in flight. A call made while one is pending is answered at once
        // with onDenied and an empty array.
        if (!requestPending) {
            requestPending = true;
            int code;
            int retry = 0;
            // Pick a request code not already in use, giving up after 10 tries
            do {
                // Codes fall in 0..65534. If all 10 tries collide, the last code is used anyway
                // and put replaces the callback stored under it.
                code = random.nextInt(65535);
                retry++;
            } while (callbacks.indexOfKey(code) >= 0 && retry < 10);
            callbacks.put(code, callback);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(perms, code);
            } else {
                requestPending = false;
                callback.onGranted();
            }
        } else {
            callback.onDenied(new String[0]);
            Log.w(PermissionFragment.class.getSimpleName(), NativeBridge.decode(new byte[]{}, new byte[]{}));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the callbacks and the pending flag across activity
        // recreation, so a result arriving afterwards still finds its callback.
        this.setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared even when no callback matches, so a later request can still start.
        requestPending = false;
        PermissionRequester.PermissionCallback callback = this.callbacks.get(requestCode);
        this.callbacks.remove(requestCode);
        if (callback == null) {
            return;
        }
        ArrayList<String> denies = new ArrayList<>();
        // Example: permissions [A, B] with results [GRANTED, DENIED] gives onDenied([B]). If
        // grantResults is empty, denies stays empty and onGranted is called.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denies.add(permissions[i]);
            }
        }
        if (denies.size() == 0) {
            callback.onGranted();
        } else {
            callback.onDenied(denies.toArray(new String[0]));
        }
    }
}
