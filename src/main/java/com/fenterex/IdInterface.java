/*
 * Binder client for an ID service that offers getId and isLimited. asInterface returns the local
 * implementation when caller and service share a process. Otherwise it wraps the IBinder in a
 * Proxy that turns each call into a Parcel transaction.
 */
package com.fenterex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melviria.NativeBridge;

public interface IdInterface extends IInterface {

    abstract class IdStub extends Binder implements IdInterface {

        private static final String DESCRIPTOR = NativeBridge.decrypt(new byte[]{}, new byte[]{});

        public IdStub() {
        }

        /**
         * A null binder gives null. queryLocalInterface returns an object only for an in-process
         * binder registered under DESCRIPTOR, and every other case goes through Proxy.
         */
        public static IdInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface anObject = obj.queryLocalInterface(DESCRIPTOR);
            if ((anObject != null) && (anObject instanceof IdInterface)) {
                return (IdInterface)anObject;
            }
            return new IdInterface.IdStub.Proxy(obj);
        }

        private static class Proxy implements IdInterface {

            private IBinder remote;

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
                String _result;
                try {
                    // The interface token lets the receiving side check that the caller targets
                    // the same interface, so it must match the service's descriptor.
                    data.writeInterfaceToken(NativeBridge.decrypt(new byte[]{}, new byte[]{}));

                    this.remote.transact(IdStub.TRANSACTION_getId, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isLimited() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(NativeBridge.decrypt(new byte[]{}, new byte[]{}));
                    this.remote.transact(IdStub.TRANSACTION_isLimited, data, reply, 0);
                    reply.readException();
                    // The remote side writes the boolean as an int, and any non-zero value reads
                    // as true.
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
        /**
         * These codes must match the numbering the service uses: getId is FIRST_CALL_TRANSACTION
         * and isLimited is the next one.
         */
        static final int TRANSACTION_getId = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_isLimited = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    String getId() throws RemoteException;

    boolean isLimited() throws RemoteException;
}
