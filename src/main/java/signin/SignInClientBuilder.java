/*
 * Builds the Google sign-in client and reports the scopes its options imply, taking both from a
 * GoogleSignInOptions object that the framework passes untyped.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.Collections;
import java.util.List;

import signinclient.GoogleSignInApiClient;

final class SignInClientBuilder extends Api.AbstractClientBuilder {
  @Override public final List getImpliedScopes(@Nullable Object o) {
    GoogleSignInOptions options = (GoogleSignInOptions)o;
    // With no options, no scopes are implied; otherwise the list comes from options.E().
    return options == null ? Collections.emptyList() : options.E();
  }

  @Override public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, @Nullable Object o,
      GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
    // Null options pass through the cast unchanged and reach the client constructor as null.
    GoogleSignInOptions options = (GoogleSignInOptions)o;
    return new GoogleSignInApiClient(context, looper, settings, options, callbacks, failedListener);
  }
}
