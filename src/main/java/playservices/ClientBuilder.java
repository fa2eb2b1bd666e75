/*
 * Registered with CommonApis.API; it creates a CommonServiceClient from the given looper, settings
 * and connection listeners, and ignores the options argument.
 */
package playservices;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import gmsclient.ClientSettings;

/** Builder to provide an instance of {@link CommonServiceClient}. */
final class ClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                                        Object options, GoogleApiClient.ConnectionCallbacks connectedListener,
                                        GoogleApiClient.OnConnectionFailedListener failedListener) {
        return new CommonServiceClient(context, looper, settings, connectedListener, failedListener);
    }
}
