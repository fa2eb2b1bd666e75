/*
 * Binder callback side of the common service: an incoming transaction carries a status code, which
 * is passed to CommonOperationsImpl.CallbackStub.
 */
package playservices;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import gmsbinder.BaseStub;

/** Callbacks receiving results from {@link CommonService} */
public interface CommonCallbacks extends IInterface {

    /** Binder stub that forwards transaction code 1 as a status code. */
    public abstract class CommonCallbacksStub extends BaseStub implements CommonCallbacks {
        public CommonCallbacksStub() {
            super("com.google.android.gms.common.internal.service.ICommonCallbacks");
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only transaction 1 is handled: one int is read from data, handed to noteListView,
            // and an empty no-exception reply is written; any other code returns false.
            if (code == 1) {
                int statusCode = data.readInt();
                ((CommonOperationsImpl.CallbackStub) this).noteListView(statusCode);
                reply.writeNoException();
                return true;
            } else {
                return false;
            }
        }
    }
}
