/*
 * Gets an ID first from a Settings.Global value, and if that yields nothing, from a bound service
 * in one of several candidate packages. On API 24+, a non-empty setting decides the result
 * directly: one decoded value is reported as an error and anything else as success. Otherwise
 * isSupported chooses targetPackage by probing installed packages in a fixed order. ServiceBinder
 * then binds the service with a transformer that rejects a limited service. Once targetPackage is
 * set, later fetches skip the probe.
 */
package com.fenterex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melviria.NativeBridge;

class SettingsIdSupplier implements IdSupplier {
    private final Context appContext;
    /**
     * Holds the package of the ID service; isSupported sets it and fetch reads it.
     */
    private String targetPackage;

    public SettingsIdSupplier(Context appContext) {
        this.appContext=appContext;
    }

    @Override
    public void fetch(@NonNull final ResultCallback callback) {
        // The Settings.Global lookup is tried only on Android N (API 24) and above.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N){
            try {
                String oaid=Settings.Global.getString(appContext.getContentResolver(),NativeBridge.decode(new byte[]{},new byte[]{}));
                // A missing or empty setting falls through to the service path. A read exception
                // is only logged and also falls through.
                if(!TextUtils.isEmpty(oaid)){
                    if(NativeBridge.decode(new byte[]{},new byte[]{}).equals(oaid)){
                        callback.onError(new IdException(NativeBridge.decode(new byte[]{},new byte[]{})));
                    }
                    else {
                        DebugLog.log(NativeBridge.decode(new byte[]{},new byte[]{}) + oaid);
                        callback.onSuccess(oaid);
                    }
                    // Either outcome of a non-empty setting ends fetch here, so the service is not
                    // bound as well.
                    return;
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        // The probe runs only while no target package is known, and a failed probe is reported as
        // an IdException.
        if (TextUtils.isEmpty(targetPackage) && !isSupported()) {
            callback.onError(new IdException(NativeBridge.decode(new byte[]{},new byte[]{})));
            return;
        }
        Intent intent = new Intent(NativeBridge.decode(new byte[]{},new byte[]{}));
        // setPackage makes the intent explicit, pointing it at the package that isSupported chose.
        intent.setPackage(targetPackage);
        ServiceBinder.BinderTransformer transformer = new ServiceBinder.BinderTransformer() {
            @Override
            public String transform(IBinder binder) throws RemoteException {
                // Runs on the binder returned by the bound service; a limited service throws an
                // IdException instead of returning the ID.
                IdInterface service = IdInterface.IdStub.asInterface(binder);
                if (service.isLimited()) {
                    throw new IdException(NativeBridge.decode(new byte[]{},new byte[]{}));
                }
                return service.getId();
            }
        };
        ServiceBinder.bind(appContext, intent, callback, transformer);
    }

    @Override
    public boolean isSupported() {
        try {
            PackageManager pm=appContext.getPackageManager();
            // The probes run in order and the first installed package wins, setting targetPackage.
            if(isInstalled(pm, NativeBridge.decode(new byte[]{},new byte[]{}))){
                targetPackage=NativeBridge.decode(new byte[]{},new byte[]{111, 79});
                return true;
            }
            if(isInstalled(pm, NativeBridge.decode(new byte[]{},new byte[]{}))){
                targetPackage=NativeBridge.decode(new byte[]{},new byte[]{-57, -44});
                return true;
            }
            // targetPackage is assigned before the install check here, so it keeps this value even
            // when the check returns false.
            if(isInstalled(pm, targetPackage=NativeBridge.decode(new byte[]{},new byte[]{}))){
                return true;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * getPackageInfo with flags 0 only tests whether the package is present; NameNotFoundException
     * means it is not installed.
     */
    private static boolean isInstalled(PackageManager pm, String packageName) {
        try {
            return pm.getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
