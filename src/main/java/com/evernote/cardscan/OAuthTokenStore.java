/*
 * Persists one OAuth token per third-party service in SharedPreferences as JSON, under a key
 * looked up from the numeric service id, and reconciles the LinkedIn token (id 4) with the
 * credential held by the account's server session. setToken saves a locally obtained token and
 * starts a background upload. syncLinkedInToken compares the stored token with the server's and
 * then uploads it, replaces it or clears it. fetchServerToken and uploadToken need a logged-in
 * account from the CardscanMarker provider, and they convert between OAuthCredential and
 * OAuthToken, tagging their results as ServerOrigin.
 */
package com.evernote.cardscan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import errors.AlreadyLinkedException;
import logging.Logger2;
import oauth.OAuthCredential;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class OAuthTokenStore {
    Context context;
    private CardscanMarker accountProvider;
    private SharedPreferences preferences;

    /**
     * Maps service ids to preference keys; only ids 3 and 4 have entries here.
     */
    @SuppressLint({"UseSparseArrays"})
    private static final Map<Integer, String> SERVICE_KEYS = new HashMap<>();

    static {
        SERVICE_KEYS.put(3, "Facebook");
        SERVICE_KEYS.put(4, "LinkedIn");
    }

    public OAuthTokenStore(Context context, SharedPreferences sharedPreferences, CardscanMarker accountProvider) {
        this.context = context;
        this.preferences = sharedPreferences;
        this.accountProvider = accountProvider;
    }

    /**
     * A null token clears the entry, and a revoked token is stored unchanged with no upload.
     * Saving the local copy before the thread starts lets getToken return it at once, and its
     * LocalOrigin tag makes syncLinkedInToken try to upload it again later.
     */
    public void setToken(short s, OAuthToken oAuthToken) {
        if (oAuthToken == null) {
            saveToken(s, null);
        } else if (oAuthToken.hasRevoked) {
            saveToken(s, oAuthToken);
        } else {
            // Keep a local copy due for refresh in one hour and upload it in the background
            OAuthToken oAuthToken2 = new OAuthToken(oAuthToken.token, oAuthToken.expirationDate, new Date(System.currentTimeMillis() + 3600000L), oAuthToken.oAuthVersion, oAuthToken.scope, OAuthToken.Origin.LocalOrigin);
            saveToken(s, oAuthToken2);
            new Thread(new SharedCredentialUploadTask(this, s, oAuthToken, null, oAuthToken2)).start();
        }
    }

    /**
     * Reports a stored token whose hasRevoked flag is set as null, the same as a missing one;
     * loadToken still returns such a token, so syncLinkedInToken can see it.
     */
    public OAuthToken getToken(short s) {
        OAuthToken oAuthToken = loadToken(s);
        if (oAuthToken == null || !oAuthToken.hasRevoked) {
            return oAuthToken;
        }
        return null;
    }

    /**
     * A missing entry and unparsable JSON both give null; only the parse failure is logged.
     */
    private OAuthToken loadToken(short s) {
        String str = SERVICE_KEYS.get(Integer.valueOf(s));
        String string = this.preferences.getString(str, null);
        if (string == null) {
            return null;
        }
        OAuthToken oAuthToken = new OAuthToken();
        try {
            oAuthToken.fromJson(new JSONObject(string));
            return oAuthToken;
        } catch (Exception e) {
            Logger2.logException(e, "Could not parse JSON String");
            return null;
        }
    }

    /**
     * Removes the entry for a null token and otherwise writes its JSON. If serialising fails, for
     * example because expirationDate is null, nothing is put and the old value stays. apply
     * updates the in-memory preferences at once and writes them to disk in the background.
     */
    final void saveToken(short s, OAuthToken oAuthToken) {
        SharedPreferences.Editor edit = this.preferences.edit();
        String str = SERVICE_KEYS.get(Integer.valueOf(s));
        if (oAuthToken == null) {
            edit.remove(str);
        } else {
            try {
                edit.putString(str, oAuthToken.toJson().toString());
            } catch (Exception e) {
                Logger2.logException(e, "Could not create JSONObject");
            }
        }
        edit.apply();
    }

    /**
     * Returns null when the server has no credential; a logged-out account or a failed session
     * call is logged here and thrown, so callers' catch blocks can tell a failure from an absence.
     */
    private OAuthToken fetchServerToken(short s) throws Exception {
        CardscanMarker provider = this.accountProvider;
        OAuthCredential oAuthCredential = null;
        if (!provider.getAccount().isLoggedIn()) {
            CardscanManagerHelper.LOG.error("accountInfo not logged in", null);
            throw new IllegalStateException("accountInfo not logged in");
        } else {
            try {
                BaseSession session = EvernoteService.getSessionForAccount(provider.getAccount());
                try {
                    oAuthCredential = session.getOAuthCredential(s);
                } catch (AlreadyLinkedException e) {
                    CardscanManagerHelper.LOG.warn("OAuth credential for service " + ((int) s) + " does not exist", null);
                }
            } catch (Exception e) {
                CardscanManagerHelper.LOG.error("cannot get OAuth credential", e);
                throw e;
            }
        }
        // The server's refresh-after time is kept, so a later sync can skip asking the server
        // until that time has passed.
        return oAuthCredential != null ? new OAuthToken(oAuthCredential.getAccessToken(), new Date(oAuthCredential.getExpires()), new Date(oAuthCredential.getRefreshAfter()), oAuthCredential.getOAuthVersion(), oAuthCredential.getScope(), OAuthToken.Origin.ServerOrigin) : null;
    }

    /**
     * Returns the credential as the server saved it, or null when anything fails: a null token, a
     * missing expiry, a logged-out account or a failing setOAuthCredential are each logged and end
     * in null.
     */
    final OAuthToken uploadToken(short s, OAuthToken oAuthToken) {
        OAuthCredential savedCredential;
        try {
            Objects.requireNonNull(oAuthToken);
            OAuthCredential oAuthCredential = new OAuthCredential();
            oAuthCredential.setServiceId(s);
            // The version is always sent as 2, whatever the token's oAuthVersion is.
            oAuthCredential.setOAuthVersion((short) 2);
            oAuthCredential.setScope(oAuthToken.scope);
            oAuthCredential.setAccessToken(oAuthToken.token);
            oAuthCredential.setExpires(oAuthToken.expirationDate.getTime());
            CardscanMarker provider = this.accountProvider;
            if (!provider.getAccount().isLoggedIn()) {
                CardscanManagerHelper.LOG.error("account not logged in", null);
                savedCredential = null;
            } else {
                try {
                    savedCredential = EvernoteService.getSessionForAccount(provider.getAccount()).setOAuthCredential(oAuthCredential);
                } catch (Exception e) {
                    CardscanManagerHelper.LOG.error("cannot set OAuth credential", e);
                    savedCredential = null;
                }
            }
        } catch (Exception e2) {
            Logger2.logException(e2, "setOAuthCredential throws ");
            savedCredential = null;
        }
        return savedCredential != null ? new OAuthToken(savedCredential.getAccessToken(), new Date(savedCredential.getExpires()), new Date(savedCredential.getRefreshAfter()), savedCredential.getOAuthVersion(), savedCredential.getScope(), OAuthToken.Origin.ServerOrigin) : null;
    }

    public void syncLinkedInToken() {
        OAuthToken serverToken;
        OAuthToken localToken = loadToken((short) 4);
        // fetched stays true only when the server was asked and answered, with or without a
        // credential. It becomes false when the local token is fresh enough to skip the call, or
        // when the call failed.
        boolean fetched = true;
        Date date = new Date();
        // Ask the server when the local token is missing, due for refresh, local-only, expired or revoked
        if (localToken == null || localToken.refreshAfterDate == null || localToken.refreshAfterDate.before(date) || localToken.origin == OAuthToken.Origin.LocalOrigin || localToken.expirationDate.before(date) || localToken.hasRevoked) {
            try {
                serverToken = fetchServerToken((short) 4);
            } catch (AlreadyLinkedException e) {
                Logger2.info("no shared LinkedIn token exist in the server");
                serverToken = null;
            } catch (Exception e) {
                Logger2.logException(e, "getOAuthCredential throws");
                serverToken = null;
                fetched = false;
            }
        } else {
            fetched = false;
            serverToken = null;
        }
        // A local-only token is uploaded when the server has no token or has one that expires
        // sooner. For example, if the local token expires in 30 days and the server's in 10, the
        // local one is uploaded and the server's reply replaces it. If the upload fails, the local
        // copy stays LocalOrigin and is tried again on the next sync.
        if (localToken != null && localToken.origin == OAuthToken.Origin.LocalOrigin && (serverToken == null || serverToken.expirationDate.before(localToken.expirationDate))) {
            OAuthToken uploadedToken = uploadToken((short) 4, localToken);
            if (uploadedToken != null) {
                saveToken((short) 4, uploadedToken);
            }
        } else if (serverToken != null) {
            // An expired server token clears the local entry instead of being stored.
            if (serverToken.expirationDate.before(date)) {
                saveToken((short) 4, null);
            } else if (localToken == null || !localToken.hasRevoked || !localToken.token.equals(serverToken.token) || !localToken.expirationDate.equals(serverToken.expirationDate)) {
                saveToken((short) 4, serverToken);
            }
        } else if (fetched && serverToken == null && localToken != null && localToken.origin == OAuthToken.Origin.ServerOrigin) {
            saveToken((short) 4, null);
        }
    }

    public interface TokenCallback {
        void onTokenReceived(OAuthToken oAuthToken);
    }
}
