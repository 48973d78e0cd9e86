/*
 * Fetches the device's OAID by binding a vendor id service and reading it through the
 * OaidInterface binder, and reports whether that vendor's package is installed. fetch builds an
 * explicit intent whose package and class names come from NativeBridge.decode, then hands the
 * intent, the caller's callback and a BinderTransformer to ServiceBinder.bind. ServiceBinder
 * passes the connected binder to the transformer, which either returns the OAID or throws
 * IdException. isSupported is a separate package lookup and does not bind anything.
 */
package com.fenterex;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.melviria.NativeBridge;

/**
 * Binds the maker's id service (OaidInterface) and asks it for the OAID. Its package and service names are hidden.
 */
class VendorIdSupplierI implements IdSupplier {
    private final Context context;

    public VendorIdSupplierI(Context context) {
        this.context = context;
    }

    @Override
    public void fetch(@NonNull ResultCallback callback) {
        Intent intent = new Intent();
        // The explicit component name is required because the service is bound by package and
        // class, not by an intent action.
        intent.setClassName(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
        ServiceBinder.bind(context, intent, callback, new ServiceBinder.BinderTransformer() {
            @Override
            public String transform(IBinder binder) throws RemoteException {
                OaidInterface service = OaidInterface.Stub.asInterface(binder);
                // asInterface gives null for a null binder, so a failed connection ends in
                // IdException instead of a NullPointerException.
                if (service == null) {
                    throw new IdException(NativeBridge.decode(new byte[]{}, new byte[]{}));
                }
                // The service is asked whether it supports the id before getOAID is called; a
                // refusal also becomes IdException.
                if (!service.isSupported()) {
                    throw new IdException(NativeBridge.decode(new byte[]{}, new byte[]{}));
                }
                return service.getOAID();
            }
        });
    }

    @Override
    public boolean isSupported() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so the catch
            // below is what yields false in that case.
            return context.getPackageManager().getPackageInfo(NativeBridge.decode(new byte[]{}, new byte[]{}), 0) != null;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }
}
