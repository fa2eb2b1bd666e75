/*
 * Supports Google sign-in. A static block picks the debug or release client id,
 * createSignInOptions asks for email, ID token and server auth code under that id, and
 * getTokensJson packs the returned account's codes into JSON. getEmail2 takes that JSON back and
 * verifies its "id_token" with a verifier that is built once and shared through a static field. It
 * then reads the email from the verified payload. Each failure on that path is logged and becomes
 * null rather than an exception.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.WorkerThread;

import app.auth.ServiceProvider;
import app.auth.TokenRequest;
import com.evernote.Evernote;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.obnevio.evertask.R;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import logging.Logger2;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.util.Collections;

import org.json.JSONObject;

import signin.GoogleAuthConstants;

public final class GoogleSignInHelper {

    protected static final Logger2 LOG = new Logger2(GoogleSignInHelper.class.getSimpleName(), null);

    /**
     * Set once when the class loads. It is both the requested token audience and the only audience
     * the verifier accepts, so tokens issued for another client id fail verification.
     */
    public static String clientId;
    private static GoogleIdTokenVerifier googleAuthClient;

    protected GoogleSignInHelper() {
    }

    static {
        final Context context = Evernote.getAppContext();
        if (AppComponents.features().isDebugBuild()) {
            clientId = context.getString(R.string.google_client_id_debug);
        } else {
            clientId = context.getString(R.string.google_client_id);
        }
    }

    public static GoogleSignInOptions createSignInOptions() {

        GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gso.requestEmail();
        gso.requestIdToken(clientId);
        gso.requestServerAuthCode(clientId);

        return gso.build();
    }

    /**
     * The holder class creates the single instance when it is first loaded, which happens on the
     * first call here.
     */
    public static synchronized GoogleSignInHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        protected static final GoogleSignInHelper INSTANCE = new GoogleSignInHelper();
    }

    /**
     * Synchronized so that concurrent first calls build only one verifier. The result is kept in a
     * static field and reused.
     */
    private synchronized GoogleIdTokenVerifier getOrCreateClient() {
        if (googleAuthClient == null) {
            final HttpTransport transport = new NetHttpTransport();
            final JsonFactory factory = GsonFactory.getDefaultInstance();
            final GoogleIdTokenVerifier.Builder t_b = new GoogleIdTokenVerifier.Builder(transport, factory);
            t_b.setAudience(Collections.singletonList(clientId));
            t_b.setIssuers(Collections.singleton("https://accounts.google.com"));
            googleAuthClient = t_b.build();
        }

        return googleAuthClient;
    }

    @WorkerThread
    public String getEmail2(String extra) {
        try {
            final JSONObject json = new JSONObject(extra);
            final String idTokenString = json.getString("id_token");
            final GoogleIdToken idToken = verifyIdToken2(idTokenString);
            // A rejected token yields null. A missing "id_token" key or malformed JSON throws and
            // is caught below, which also returns null.
            return idToken == null ? null : idToken.getPayload().getEmail();
        } catch (Exception e) {
            LOG.error("getEmail(): failed to get email", e);
            return null;
        }
    }

    /**
     * The "access_token" entry holds the server auth code, and getEmail2 later reads the
     * "id_token" entry. When the result has no account, neither key is written.
     */
    public String getTokensJson(Intent data) {
        final GoogleSignInResult result = GoogleAuthConstants.SIGN_IN_API.getSignInResultFromIntent(data);

        JsonBuilder json = JsonBuilder.create();

        GoogleSignInAccount acct = result.getSignInAccount();
        if (acct != null) {
            json.put("access_token", acct.getServerAuthCode());
            json.put("id_token", acct.getIdToken());
        }

        return json.getJson().toString();
    }

    @WorkerThread
    public GoogleIdToken verifyIdToken2(String idTokenString) {
        try {
            GoogleIdTokenVerifier googleAuthClient = this.getOrCreateClient();
            // A null result from verify means the token was rejected.
            GoogleIdToken idToken = googleAuthClient.verify(idTokenString);
            if (idToken != null) {
                return idToken;
            }
            LOG.error("verifyIdToken(): Invalid ID token.", null);
            return null;
        } catch (Exception e) {
            LOG.error("verifyIdToken(): Exception", e);
            return null;
        }
    }

    /**
     * Wraps the raw ID token string with the GOOGLE provider; no verification happens here.
     */
    public TokenRequest createGoogleAccountInfo(String idToken) {
        return new TokenRequest(idToken, ServiceProvider.GOOGLE);
    }
}
