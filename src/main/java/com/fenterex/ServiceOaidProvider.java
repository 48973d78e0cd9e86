/*
 * Fetches the OAID from a bound service. isSupported checks that the service's package is
 * installed. fetch binds through ServiceBinder with an explicit intent and turns the returned
 * IBinder into the id via IOaidService. fetch does not call isSupported itself.
 */
package com.fenterex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.melviria.NativeBridge;

class ServiceOaidProvider implements IdSupplier {
    private final Context context;

    public ServiceOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        try {
            // getPackageInfo throws when the package is absent, so a missing package yields false
            // from the catch rather than from the null check.
            PackageInfo info = context.getPackageManager().getPackageInfo(NativeBridge.decryptString(new byte[]{}, new byte[]{}), 0);
            return info != null;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    @Override
    public void fetch(@NonNull final ResultCallback callback) {
        Intent intent = new Intent(NativeBridge.decryptString(new byte[]{}, new byte[]{}));
        // The explicit component ties the bind to one package and service class instead of
        // resolving the action alone.
        intent.setComponent(new ComponentName(NativeBridge.decryptString(new byte[]{}, new byte[]{}),
                NativeBridge.decryptString(new byte[]{}, new byte[]{})));

        ServiceBinder.bind(context, intent, callback, new ServiceBinder.BinderTransformer() {
            @Override
            public String transform(IBinder binder) throws RemoteException {
                // asInterface wraps the raw binder in the AIDL proxy. A null proxy and a service
                // that reports no support both become an IdException thrown out of transform to
                // ServiceBinder.
                IOaidService oaidService = IOaidService.Stub.asInterface(binder);
                if (oaidService == null) {
                    throw new IdException(NativeBridge.decryptString(new byte[]{}, new byte[]{}));
                }
                if (!oaidService.isSupported()) {
                    throw new IdException(NativeBridge.decryptString(new byte[]{}, new byte[]{}));
                }
                return oaidService.getOAID();
            }
        });
    }
}
