/*
 * Methods a sign-in client exposes to connect, disconnect, receive a SignInResult and handle a
 * connection.
 */
package signin2;

import signinimpl.SignInResult;

public interface SignInCallbacks extends com.google.android.gms.common.api.a_2.f_2 {
    void connect();

    void disconnect();

    void onResult(SignInResult googleSignInResult);

    void handleConnection(com.google.android.gms.common.internal.e_2 accountAccessor, boolean onDisconnect);
}
