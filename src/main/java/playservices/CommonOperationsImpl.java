/*
 * Implements sign-out by wrapping the client in a SignOutOperation, whose callback stub turns the
 * status code sent back by the service into a Status result.
 */
package playservices;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import gmsresult.ResultHolder;

public final class CommonOperationsImpl implements CommonOperations {

    @Override
    public final PendingResult<Status> signOut(GoogleApiClient client) {
        return client.j(new SignOutOperation(client));
    }

    /** Callbacks that deliver the received status code as the operation result. */
    static final class CallbackStub extends DefaultCommonCallbacks {
        private final ResultHolder<Status> callback;
        public CallbackStub(ResultHolder<Status> callback) {
            this.callback = callback;
        }
        /**
         * Wraps the raw int in a Status and sets it on callback, which is the SignOutOperation
         * that created this stub.
         */
        public final void noteListView(int statusCode) throws RemoteException {
            callback.setResult(new Status(statusCode));
        }
    }
}
