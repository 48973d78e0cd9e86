/*
 * Defines a one-method Binder interface that sends three strings to a service and gets one string
 * back. Stub.asInterface gives callers the in-process implementation when the binder is local, and
 * otherwise wraps the binder in Proxy2. Proxy2 writes the interface token and arguments into a
 * Parcel, runs transaction 1 synchronously, and reads back either a thrown remote exception or the
 * result string.
 */
package com.fenterex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melviria.NativeBridge;

public interface IQueryService extends IInterface {
    String query(String name, String code, String sign) throws RemoteException;

    public static abstract class Stub extends Binder implements IQueryService {
        private static final String DESCRIPTOR = NativeBridge.decode(new byte[]{}, new byte[]{});

        public static IQueryService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This is non-null only when the binder is a local object registered under DESCRIPTOR,
            // and then calls skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IQueryService)) {
                return (IQueryService) iin;
            }
            return new Proxy2(obj);
        }

        private static class Proxy2 implements IQueryService {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String query(String name, String code, String sign) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridge.decode(new byte[]{

                    }, new byte[]{}));
                    // The order name, code, sign is the wire layout, and the receiving side must
                    // read the strings in the same order.
                    data.writeString(name);
                    data.writeString(code);
                    data.writeString(sign);
                    // A flags value of 0 makes this a blocking two-way call that waits for the
                    // reply.
                    this.remote.transact(1, data, reply, 0);
                    // This rethrows any exception the remote side wrote, before the result string
                    // is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
