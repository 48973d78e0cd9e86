/*
 * Requests Android runtime permissions through a headless PermissionFragment and reports the
 * outcome through PermissionCallback. getInstance lazily creates one shared requester.
 * requestPermissions keeps only the permissions that are not yet held and passes just those to the
 * fragment, which is found again by a fixed tag so it is reused. When nothing is missing, or
 * runtime permissions do not apply, onGranted is called directly.
 */
package com.fenterex;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.melviria.NativeBridge;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    private static PermissionRequester instance;
    /**
     * The fragment is added and later looked up under this tag, so repeated requests on one
     * activity reuse a single fragment.
     */
    private static final String fragmentTag= NativeBridge.decode(new byte[]{},new byte[]{});

    private PermissionRequester() {

    }

    public void requestPermissions(@NonNull Activity activity, PermissionCallback callback, String... permissions) {
        int targetSdk = activity.getApplicationInfo().targetSdkVersion;
        // Runtime checks apply only when the app targets API 23+ and the device also runs 23+.
        // Otherwise permissions are already granted at install, so onGranted is called.
        if (targetSdk >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> lacks =new ArrayList<>();
            for (String permission : permissions) {
                // Checking against this process's pid and uid tests the app's own grant. For
                // example, two permissions with one already granted leave one entry in lacks.
                if (activity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_DENIED){
                    lacks.add(permission);
                }
            }
            if (lacks.size()!=0) {
                PermissionFragment permissionFragment= (PermissionFragment)activity.getFragmentManager().findFragmentByTag(fragmentTag);
                if(permissionFragment==null){
                    permissionFragment=new PermissionFragment();
                    FragmentManager fms=activity.getFragmentManager();
                    // commitAllowingStateLoss lets the add go through even after state is saved.
                    // executePendingTransactions attaches the fragment at once, so askPermissions
                    // can use it in this same call.
                    fms.beginTransaction().add(permissionFragment,fragmentTag).commitAllowingStateLoss();
                    fms.executePendingTransactions();
                }
                permissionFragment.askPermissions(lacks.toArray(new String[0]),callback);
            }
            else {
                callback.onGranted();
            }
        }
        else {
            callback.onGranted();
        }
    }

    public interface PermissionCallback{
        void onGranted();
        void onDenied(String[] denied);
    }
    /**
     * The instance is checked again inside the class lock, so concurrent first calls build only
     * one instance.
     */
    public static PermissionRequester getInstance(){
        if (instance == null) {
            synchronized (PermissionRequester.class) {
                if (instance == null) {
                    instance = new PermissionRequester();
                }
            }
        }
        return instance;
    }

}
