/*
 * Runs the Google ID-token step of sign-in on a worker thread and delivers the result to a
 * callback on the main thread. doInBackground either verifies the token on the client, when a test
 * preference allows it, and yields null, or builds a tokens JSON string from the sign-in intent.
 * That value is stored in the activity's mGoogleIdResult and returned. onPostExecute passes it,
 * with the signed-in account, to the callback.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.os.AsyncTask;

import com.evernote.AppPreferences;
import com.evernote.util.GoogleSignInHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

class GoogleIdTokenTask extends AsyncTask<String, Void, String> {

    /**
     * All fields are set once in the constructor. The task keeps a reference to the activity until
     * it finishes.
     */
    final LandingActivityV7 activity;
    final String idToken;
    final Intent signInIntent;
    final LandingActivityV7.GoogleSignInCallback signInCallback;
    final GoogleSignInAccount signInAccount;

    GoogleIdTokenTask(LandingActivityV7 landingActivityV7,
        String idToken,
        Intent signInIntent,
        LandingActivityV7.GoogleSignInCallback signInCallback,
        GoogleSignInAccount signInAccount) {
        activity = landingActivityV7;
        this.idToken = idToken;
        this.signInIntent = signInIntent;
        this.signInCallback = signInCallback;
        this.signInAccount = signInAccount;
    }

    @Override protected String doInBackground(String... params) {
        boolean needsIdToken;
        if (AppPreferences.TestPreferences.allowClientSideGoogleOpenidTokenValidation.get().booleanValue()) {
            GoogleSignInHelper.getInstance().verifyIdToken2(idToken);
            needsIdToken = false;
            LandingActivityV7.logger.debug("verifyAndPrintString(): idTokenString is verified: " + false, (Throwable) null);
        } else {
            needsIdToken = true;
        }
        if (needsIdToken) {
            activity.mGoogleIdResult = GoogleSignInHelper.getInstance().getTokensJson(signInIntent);
        } else {
            activity.mGoogleIdResult = null;
        }
        return activity.mGoogleIdResult;
    }

    /**
     * Runs on the main thread after doInBackground. A null token reaches the callback unchanged,
     * so callbacks must accept null.
     */
    @Override protected void onPostExecute(String idToken) {
        signInCallback.onSignIn(idToken, signInAccount);
    }
}
