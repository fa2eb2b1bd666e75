package playservices;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import gmsbinder.BaseProxy;
import gmsbinder.BaseStub;
import gmsbinder.Codecs;

/**
 * A remote service for the common API.
 */
public interface CommonService extends IInterface {

    /** Sends the given callbacks to this service. */
    void registerCallback(CommonCallbacks callback) throws RemoteException;

    /** Abstract stub for {@link CommonService} local implementations. */
    abstract class CommonServiceStub extends BaseStub implements CommonService {

        public static final int NONE = 0;

        protected CommonServiceStub() {
            super(null);
        }

        /** Proxy implementation of {@link CommonService} for remote procedure calls. */
        public static class CommonServiceProxy extends BaseProxy implements CommonService {
            CommonServiceProxy(IBinder binder) {
                super(binder, "com.google.android.gms.common.internal.service.ICommonService");
            }

            @Override
            public void registerCallback(CommonCallbacks callback) throws RemoteException {
                // Transaction code 1 carries only the callback binder. The service answers through
                // that callback, not through a reply parcel.
                Parcel _data = obtainParcel();
                Codecs.writeStrongInterface(_data, callback);
                sendTransaction(1, _data);
            }
        }

    }

}
