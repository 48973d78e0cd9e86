/*
 * Gets an identifier from a remote service in another package. isSupported checks whether that
 * package is installed. fetch builds an intent aimed at the service and passes it, the callback
 * and a transformer to ServiceBinder.bind. The transformer reads the id over the binder, logs when
 * limited ad tracking is reported, and rejects one specific id value by throwing IdException.
 */
package com.fenterex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.melviria.NativeBridge;

class ServiceIdSource implements IdSupplier {
    private final Context context;

    public ServiceIdSource(Context context) {

        this.context = context;
    }

    @Override
    public void fetch(@NonNull final ResultCallback callback) {
        Intent intent = new Intent(NativeBridge.decrypt(new byte[]{}, new byte[]{}));
        // Setting the package makes the intent explicit, which Android requires when binding to a
        // service.
        intent.setPackage(NativeBridge.decrypt(new byte[]{}, new byte[]{}));

        ServiceBinder.bind(context, intent, callback,
                new ServiceBinder.BinderTransformer() {
                    @Override
                    public String transform(IBinder binder) throws RemoteException {
                        IRemoteService remoteService = IRemoteService.Stub.asInterface(binder);
                        // Limited ad tracking is only logged; the id is still read and returned.
                        if (remoteService.isLimitAdTrackingEnabled(true)) {
                            DebugLog.log(NativeBridge.decrypt(new byte[]{}, new byte[]{}));
                        }
                        String id = remoteService.getId();
                        // Calling equals on the decrypted constant avoids a NullPointerException
                        // when id is null; a match throws IdException out of transform.
                        if (NativeBridge.decrypt(new byte[]{}, new byte[]{}).equals(id)) {
                            throw new IdException(NativeBridge.decrypt(new byte[]{}, new byte[]{}));
                        }

                        return id;
                    }
                });
    }

    @Override
    public boolean isSupported() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(NativeBridge.decrypt(new byte[]{}, new byte[]{}), 0);
            // When the package is missing, getPackageInfo throws NameNotFoundException instead of
            // returning null, so the catch below returns false.
            return packageInfo != null;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

}
