/*
 * A binder client for an advertising-id service. Stub.asInterface wraps a service IBinder: it
 * returns the same-process implementation when one answers the descriptor, and otherwise a Proxy
 * that turns each call into a Parcel transaction. Each proxy call writes the interface token,
 * sends the transaction by its code, rethrows any exception the service reported, and reads one
 * result.
 */
package com.fenterex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melviria.NativeBridge;

/**
 * The advertising-id service's interface (proxy side only), as ServiceIdSource uses it.
 */
public interface IRemoteService extends IInterface {

    abstract class Stub extends Binder implements IRemoteService {

        /**
         * The interface token written at the start of each call; it has to match the descriptor
         * the service checks.
         */
        private static final String DESCRIPTOR = NativeBridge.decrypt(new byte[]{}, new byte[]{});

        public Stub() {
        }

        public static IRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder in the same process answers this query, so it is used directly with no
            // parceling.
            IInterface anObject = obj.queryLocalInterface(DESCRIPTOR);
            if (anObject instanceof IRemoteService) {
                return (IRemoteService) anObject;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements IRemoteService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a two-way call that waits for the reply.
                    remote.transact(TRANSACTION_getId, data, reply, 0);
                    // An exception written by the service is rethrown here, before the result is
                    // read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLimitAdTrackingEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as int 1 or 0, and the reply's int is read back the same
                    // way.
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(TRANSACTION_isLimitAdTrackingEnabled, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * The codes start at FIRST_CALL_TRANSACTION and follow the method order; the service side
         * must number them the same way.
         */
        static final int TRANSACTION_getId = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isLimitAdTrackingEnabled = IBinder.FIRST_CALL_TRANSACTION + 1;
    }

    /** The advertising id. */
    String getId() throws RemoteException;

    /** Whether ad tracking is limited. */
    boolean isLimitAdTrackingEnabled(boolean enabled) throws RemoteException;
}
