/*
 * Gets an OAID by binding to a service named by a decoded package and class pair. Through
 * ServiceBinder it calls getOAID on the bound interface, and the result or error reaches a
 * ResultCallback. isSupported only checks that a decoded package is installed.
 */
package com.fenterex;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.melviria.NativeBridge;

class OaidFetcher implements IdSupplier {
    private final Context context;

    public OaidFetcher(Context context) {
        this.context = context;
    }

    @Override
    public void fetch(@NonNull ResultCallback callback) {
        Intent intent = new Intent();
        intent.setClassName(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
        ServiceBinder.bind(this.context, intent, callback, new ServiceBinder.BinderTransformer() {
            @Override
            public String transform(IBinder binder) throws RemoteException {
                OaidService oaidService = OaidService.OaidServiceStub.asInterface(binder);
                // A binder that asInterface cannot wrap is reported as an IdException rather than
                // returned as a null result.
                if (oaidService == null) {
                    throw new IdException(NativeBridge.decode(new byte[]{}, new byte[]{}));
                } else {
                    return oaidService.getOAID();
                }
            }
        });
    }

    @Override
    public boolean isSupported() {
        try {
            return this.context.getPackageManager().getPackageInfo(NativeBridge.decode(new byte[]{}, new byte[]{}), 0) != null;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }
}
