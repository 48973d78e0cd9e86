/*
 * Binder interface for asking another component whether an ID is supported and for reading that
 * ID. Stub.asInterface returns the in-process implementation when the binder has one registered
 * under DESCRIPTOR. Otherwise it returns a Proxy2, which turns each call into a Parcel transaction
 * on the remote binder.
 */
package com.fenterex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melviria.NativeBridge;

public interface OaidInterface extends IInterface {

    boolean isSupported() throws RemoteException;

    String getOAID() throws RemoteException;

    abstract class Stub extends Binder implements OaidInterface {

        private static final String DESCRIPTOR = NativeBridge.decode(new byte[]{}, new byte[]{});

        public Stub() {
        }

        public static OaidInterface asInterface(IBinder obj) {

            if (obj == null) return null;

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);

            if (iInterface != null && iInterface instanceof OaidInterface) {
                return (OaidInterface) iInterface;
            } else {
                // Any binder without a matching local interface, such as one from another process,
                // is wrapped in a proxy.
                return new Proxy2(obj);
            }
        }

        private static class Proxy2 implements OaidInterface {

            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(NativeBridge.decode(new byte[]{}, new byte[]{}));
                    // Transaction code 0x3 with flags 0 is a blocking two-way call that waits for
                    // the reply.
                    remote.transact(0x3, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    _reply.readException();
                    // The boolean travels as an int: 1 becomes true, 0 becomes false, and any
                    // other nonzero value also becomes true.
                    _result = (_reply.readInt() != 0);
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getOAID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(NativeBridge.decode(new byte[]{}, new byte[]{}));
                    remote.transact(0x1, _data, _reply, 0);
                    _reply.readException();
                    // Returns null if the remote side wrote a null string.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

}
