/*
 * Checks that PermissionRequester asks for missing permissions through a PermissionFragment added
 * to the activity and passes the outcome to the caller's callback. The result is delivered by
 * calling the fragment's onRequestPermissionsResult directly, under the request code the fragment
 * stored in its callbacks map.
 */
package com.fenterex;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    private final List<String> heard = new ArrayList<>();

    /**
     * Records each outcome; onDenied lists the denied permissions.
     */
    private final PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {
        @Override
        public void onGranted() {
            heard.add("granted");
        }

        @Override
        public void onDenied(String[] denied) {
            heard.add("denied " + Arrays.toString(denied));
        }
    };

    @Test
    public void missingPermissionsAreAskedForOnceAndTheDenialsReachTheCaller() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};
        PermissionRequester.getInstance().requestPermissions(activity, callback, permissions);
        // a second request while the first is open is turned away
        PermissionRequester.getInstance().requestPermissions(activity, callback, permissions);
        // The turned-away request is answered at once with an empty denied list, while the first
        // one is still waiting.
        assertEquals(Arrays.asList("denied []"), heard);

        PermissionFragment fragment = (PermissionFragment) activity.getFragmentManager().getFragments().get(0);
        Field field = PermissionFragment.class.getDeclaredField("callbacks");
        field.setAccessible(true);
        // The pending request's code is read from the fragment's private map so the result can be
        // delivered under it.
        int requestCode = ((SparseArray<?>) field.get(fragment)).keyAt(0);
        fragment.onRequestPermissionsResult(requestCode, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Only the denied permission is passed on; the granted one is left out.
        assertEquals(Arrays.asList("denied []", "denied [" + Manifest.permission.READ_CONTACTS + "]"), heard);
    }
}
