/*
 * Sets up both static fields once at class load. CLIENT_BUILDER is a SignInClientBuilder, and API,
 * named "SignIn.API", is built from that builder and a new clientKey instance.
 */
package signin2;

import com.google.android.gms.common.api.Scope;

import signinimpl.SignInClientImpl;

public final class SignInApi {
    public static final com.google.android.gms.common.api.a_2.a_3<SignInClientImpl, SignInOptions> CLIENT_BUILDER;
    public static final com.google.android.gms.common.api.a_2<SignInOptions> API;

    static {
        com.google.android.gms.common.api.a_2.g_2 clientKey = new com.google.android.gms.common.api.a_2.g_2<>();
        CLIENT_BUILDER = new SignInClientBuilder();
        new Scope("profile");
        new Scope("email");
        API = new com.google.android.gms.common.api.a_2<>("SignIn.API", CLIENT_BUILDER, clientKey);
    }
}
