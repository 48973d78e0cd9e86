/*
 * Binder client for a service that returns an OAID string. asInterface returns an in-process
 * implementation when queryLocalInterface finds one, and otherwise wraps the binder in Proxy,
 * whose getOAID sends one transaction and reads back a string.
 */
package com.fenterex;

import android.os.Binder;
import android.os.IInterface;

import com.melviria.NativeBridge;

public interface OaidService extends IInterface {

    abstract class OaidServiceStub extends Binder implements OaidService {
        private final static String DESCRIPTOR = NativeBridge.decrypt(new byte[]{}, new byte[]{});

        public OaidServiceStub() {
        }

        /**
        * 创建接口实例
        * @param obj binder对象
        * @return 对应的接口
        */
        public static OaidService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface anObject = obj.queryLocalInterface(DESCRIPTOR);
            // instanceof is false for null, so a missing local interface falls through to the
            // Proxy.
            if (anObject instanceof OaidService) {
                return (OaidService)anObject;
            }
            return new OaidService.OaidServiceStub.Proxy(obj);
        }

        private static class Proxy implements OaidService {
            private android.os.IBinder remote;
            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOAID() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String oaid = null;

                try {
                    data.writeInterfaceToken(NativeBridge.decrypt(new byte[]{}, new byte[]{}));
                    //给到onTransact方法
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    oaid = reply.readString();
                } finally {
                    // Both parcels are recycled even when transact or readException throws, and in
                    // that case the exception propagates and oaid is never returned.
                    reply.recycle();
                    data.recycle();
                }
                return oaid;
            }
        }
    }

    String getOAID() throws android.os.RemoteException;
}
