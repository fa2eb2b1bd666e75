/*
 * Sign-out request: it registers a callback stub with the common service, and the status code
 * returned through that stub becomes this operation's result.
 */
package playservices;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Operation run by {@link CommonOperationsImpl#signOut}.
 */
final class SignOutOperation extends BaseOperation {

    SignOutOperation(GoogleApiClient client) {
        super(client);
    }

    @Override
    protected final void q(Api.AnyClient target) throws RemoteException {
        // The cast needs the target to be the CommonServiceClient that ClientBuilder creates.
        CommonService service = (CommonService) ((CommonServiceClient) target).getService();
        service.registerCallback(new CommonOperationsImpl.CallbackStub(this));
    }
}
