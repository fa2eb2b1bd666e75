package signin;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

/**
 * The Google sign-in and Smart Lock (credentials) APIs of Play Services, under the names the app
 * uses: the Api descriptors to add to a GoogleApiClient, their client keys, and the API entry
 * points.
 */
public final class GoogleAuthConstants {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = Auth.GOOGLE_SIGN_IN_API;
    public static final Api<Auth.AuthCredentialsOptions> CREDENTIALS_API = Auth.CREDENTIALS_API;

    /** Client keys of the sign-in and credentials clients inside a connected GoogleApiClient. */
    public static final Api.ClientKey<?> SIGN_IN_CLIENT_KEY = Auth.zzh;
    public static final Api.ClientKey<?> CLIENT_KEY = Auth.zzh;
    public static final Api.ClientKey<?> CREDENTIALS_CLIENT_KEY = Auth.zzg;

    public static final GoogleSignInApi SIGN_IN_API = Auth.GoogleSignInApi;
    public static final GoogleSignInApi SIGN_IN_RESULT_API = Auth.GoogleSignInApi;

    public static final CredentialsApi CREDENTIALS = Auth.CredentialsApi;
    public static final CredentialsApi credentialsClient = Auth.CredentialsApi;

    private GoogleAuthConstants() {
    }
}
