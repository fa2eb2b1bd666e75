/*
 * Defines a Binder interface with one call, sendData, that carries a Bundle to another process.
 * Callers turn an IBinder into a McsSdkService through McsSdkServiceStub.asInterface. It hands
 * back the local object when the binder lives in this process and otherwise wraps the binder in
 * McsSdkServiceProxy. The proxy marshals the bundle into a Parcel under the interface token and
 * transaction code held on the stub, so both ends must agree on those two constants.
 */
package app.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * aidl调用远程接口对象
 */
public interface McsSdkService extends IInterface {
    void sendData(Bundle bundle) throws RemoteException;

    abstract class McsSdkServiceStub extends Binder implements McsSdkService {

        private static class McsSdkServiceProxy implements McsSdkService{
            private IBinder remote;
            McsSdkServiceProxy(IBinder remote){
                this.remote = remote;
            }

            @Override
            public void sendData(Bundle data) throws RemoteException {
                // Both parcels come from the pool and go back to it in the finally block, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(McsSdkServiceStub.DESCRIPTOR);
                    // The 1 marks a non-null parcelable ahead of its contents, so data must not be
                    // null here.
                    _data.writeInt(1);
                    data.writeToParcel(_data, 0);
                    boolean _status = remote.transact(McsSdkServiceStub.TRANSACTION_sendData, _data, _reply, 0);
                    if (!_status) {
                        int code = McsSdkServiceStub.defaultCode;
                    }
                    // Rethrows on this side any exception the remote end wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

        /**
         * AIDL接口
         */
        private static final String DESCRIPTOR = "com.mcs.aidl.IMcsSdkService";

        /**
         * 方法标识
         */
        static final int TRANSACTION_sendData = IBinder.FIRST_CALL_TRANSACTION + 0;
        public static final int defaultCode = 0;

        /**
         * A null binder yields null. A binder whose local interface under DESCRIPTOR is a
         * McsSdkService is returned directly with no marshalling, and any other binder gets a
         * proxy.
         */
        public static McsSdkService asInterface(android.os.IBinder obj) {
            if ((obj == null))
                return null;

            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof McsSdkService)))
                return ((McsSdkService) iin);

            return new McsSdkServiceProxy(obj);
        }
    }
}
