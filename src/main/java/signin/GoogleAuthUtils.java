package signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** Google sign-in helpers on top of Play Services. */
public final class GoogleAuthUtils {

    private GoogleAuthUtils() {
    }

    /** The intent that shows Google's account chooser for these options. */
    public static Intent getSignInIntent(Context context, GoogleSignInOptions options) {
        return GoogleSignIn.getClient(context, options).getSignInIntent();
    }

    /** Signs the Google account out of the client; with {@code revokeAccess} also revokes the app's access. */
    public static PendingResult<Status> signOut(GoogleApiClient client, Context context, boolean revokeAccess) {
        return revokeAccess ? Auth.GoogleSignInApi.revokeAccess(client) : Auth.GoogleSignInApi.signOut(client);
    }
}
