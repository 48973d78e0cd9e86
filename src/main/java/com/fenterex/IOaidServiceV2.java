/*
 * Client side of a Binder interface with the same two calls and transaction codes as IOaidService,
 * declared as a distinct type with its own DESCRIPTOR. asInterface returns a same-process
 * IOaidServiceV2 object directly and otherwise wraps the binder in Proxy2. Each proxy call writes
 * the interface token, transacts, rethrows any remote exception, then reads the reply.
 */
package com.fenterex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melviria.NativeBridge;

public interface IOaidServiceV2 extends IInterface {
    boolean isSupported() throws RemoteException;

    /**
     * return the OAID
     */
    String getOAID() throws RemoteException;

    abstract class Stub extends Binder implements IOaidServiceV2 {

        private static final String DESCRIPTOR = NativeBridge.decryptString(new byte[]{}, new byte[]{});

        /**
         * Returns null for a null binder, so callers must check the result before use.
         */
        public static IOaidServiceV2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local object is returned only if it also implements IOaidServiceV2; anything else
            // falls through to the proxy.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IOaidServiceV2) {
                return (IOaidServiceV2) iInterface;
            }
            return new Proxy2(binder);
        }

        private static class Proxy2 implements IOaidServiceV2 {

            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getOAID() throws RemoteException {
                // Parcels are taken from the pool and returned in finally, even when the
                // transaction or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(NativeBridge.decryptString(new byte[]{}, new byte[]{}));
                    // Transaction code 3 asks for the OAID and code 1 for support, matching the
                    // numbering the remote service expects.
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(NativeBridge.decryptString(new byte[]{}, new byte[]{}));
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // The reply carries the boolean as an int, where any non-zero value means
                    // supported.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
