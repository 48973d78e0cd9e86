/*
 * Gets an OAID by binding to an outside service. fetch builds an explicit intent from hidden
 * action, package and class names, adds the app's own package name as an extra, and hands the
 * intent to ServiceBinder together with a transformer. The transformer turns the bound IBinder
 * into the id, or throws IdException when the service is missing or does not support the call.
 * isSupported only checks that the service's package is installed.
 */
package com.fenterex;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.melviria.NativeBridge;

/**
 * The maker-independent OAID service (IOaidServiceV2), the first fall-back of SupplierFactory. Its action, package,
 * service and extra names are hidden.
 */
class OaidProvider implements IdSupplier {
    private final Context context;

    public OaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public void fetch(@NonNull ResultCallback callback) {
        Intent intent = new Intent(NativeBridge.decryptString(new byte[]{}, new byte[]{}));
        intent.setClassName(NativeBridge.decryptString(new byte[]{}, new byte[]{}), NativeBridge.decryptString(new byte[]{}, new byte[]{}));
        // The app's own package name is sent with the bind request.
        intent.putExtra(NativeBridge.decryptString(new byte[]{}, new byte[]{}), context.getPackageName());
        ServiceBinder.bind(context, intent, callback, new ServiceBinder.BinderTransformer() {
            @Override
            public String transform(IBinder binder) throws RemoteException {
                IOaidServiceV2 service = IOaidServiceV2.Stub.asInterface(binder);
                // asInterface returns null only for a null binder; this case and an unsupported
                // service each become an IdException with a hidden message.
                if (service == null) {
                    throw new IdException(NativeBridge.decryptString(new byte[]{}, new byte[]{}));
                }
                // The service is asked about support first, and getOAID is called only when it
                // says yes.
                if (!service.isSupported()) {
                    throw new IdException(NativeBridge.decryptString(new byte[]{}, new byte[]{}));
                }
                return service.getOAID();
            }
        });
    }

    @Override
    public boolean isSupported() {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // catch turns that, and any other failure, into false.
            return context.getPackageManager().getPackageInfo(NativeBridge.decryptString(new byte[]{}, new byte[]{}), 0) != null;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }
}
