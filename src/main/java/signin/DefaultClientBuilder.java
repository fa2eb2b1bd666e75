/*
 * Builds the auth API client when the Google Play services API framework asks for one, and
 * forwards the context, looper, settings and callbacks unchanged.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import authclient.AuthApiClient;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class DefaultClientBuilder extends Api.AbstractClientBuilder {
  @Override public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
      GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
    // The framework passes the options untyped, so any object other than AuthApis.ClientOptions
    // fails this cast with a ClassCastException.
    AuthApis.ClientOptions clientOptions = (AuthApis.ClientOptions)options;
    return new AuthApiClient(context, looper, settings, clientOptions, callbacks, failedListener);
  }
}
