/*
 * Holds one user's authenticated session with the user store and hands out further sessions for
 * the other note stores that user can reach. The first constructor logs in with whichever
 * credential is present. The second rebuilds the session from a stored account. Both end with a
 * token, service URLs and a user record, which is serialized to a per-user cache file and copied
 * into the account info. Business, linked-notebook and single-note sessions are created on first
 * use and cached in maps, each map guarded by its own lock object. A login that needs a second
 * factor stops half way and must be finished with completeTwoFactor before the user, URLs and
 * business session exist.
 */
package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.Base64Util;
import com.evernote.util.FeatureFlags.Feature;
import com.evernote.util.GoogleSignInHelper;
import com.evernote.util.PromoHandler;
import com.evernote.util.SessionTracker2;
import auth2.PassportVerifier;
import app.broadcast.ContextDeviceKt;
import app.model.enums.SharingLevel;
import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;
import logging.Logger2;
import messages.MessageClient;
import net.HttpClientFactory;
import net.UserAgentInterceptor;
import notestore.NoteStoreClient;
import types.Accounting;
import types.BusinessUserInfo;
import app.auth.LinkedNotebook;
import app.auth.NoteRefStruct;
import app.auth.ShareRecord;
import app.auth.SharedNotebook;
import app.auth.TokenRequest;
import userstore.AuthenticationParameters;
import userstore.AuthenticationResult;
import userstore.BootstrapClient;
import userstore.SyncState;
import userstore.UserUrls;
import util.ApiHelpers;
import utility.TsdEligibilityRequest;
import app.tsd.SpaceRepository;
import utility.UtilityClient;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

public class EvernoteSession extends BaseSession {

    /**
     * Static so that the static cache helpers (getCachedUser, getUserObjectFile) can log as well
     * as the instance code.
     */
    protected static final Logger2 LOGGER =
            new Logger2(EvernoteSession.class.getSimpleName(), null);
    /**
     * getUserObjectFile and cacheUserObject both build the path as the user's directory, then
     * CACHE_DIRECTORY, then this name. Changing either constant moves where reads and writes
     * happen.
     */
    public static final String CACHE_FILE = "user.dat";
    public static final String CACHE_DIRECTORY = ".usercache";

    /**
     * Linked notebook sessions keyed by linked notebook guid, read and written only under
     * mLinkedNBSessionLock. Nothing in this class removes entries, so a cached session lives as
     * long as this object.
     */
    private Hashtable<String, LinkedNoteStoreClient> mLinkedNbSessions =
            new Hashtable<>();
    /**
     * Holds two kinds of key in one map: note store URLs (getOrCreateSingleSession) and full
     * public note URIs (getSingleSessionForPublicNote). Both kinds share mLinkedSingleSessionLock.
     */
    private Hashtable<String, BaseSession>           mLinkedSingleSessions =
            new Hashtable<>();
    private final Object                             mLinkedNBSessionLock =
            new Object();
    private final Object                             mLinkedSingleSessionLock =
            new Object();
    /**
     * Cached business session, guarded by mBusinessSessionLock. It is rebuilt when the user's
     * business id changes and cleared when the user has none.
     */
    private BusinessSession mBusinessSession = null;
    private final Object mBusinessSessionLock = new Object();
    /**
     * True between a login that asked for a second factor and a successful completeTwoFactor.
     * While it is set, mAuthToken holds only the interim token, and the user and URLs are not
     * filled.
     */
    private boolean mIsTwoFactorInProgress = false;
    /**
     * Set when the last business session attempt failed with a ServiceException that SyncService
     * judges as needing business SSO. Cleared on success, or when the user has no business id.
     */
    private boolean mbNeedsBusinessSSO = false;
    private String mTwoFactorHint = null;
    /**
     * Taken from the account manager after a fresh login, or passed to the stored-account
     * constructor. It can be null when the account manager has no entry for the id, which is why
     * many methods null-check getLoggedInAccount().
     */
    private BaseAccount mAccount;
    /**
     * Stays 0 until a user is known. It also selects the per-user HTTP cache path and user cache
     * directory.
     */
    protected int mUserId = 0;
    protected String mMessageStoreUrl = null;
    protected String mUserWebSocketUrl;
    protected String mCommunicationEngineUrl;

    /**
     * Carries whichever login credential the caller has. The logging-in constructor chooses its
     * login path from which fields are non-null, in a fixed order. The Bundle constructor and
     * saveToIntent use the same extra keys, so the fields round-trip through an Intent.
     */
    public static class LoginCredentials {
        @Nullable
        public String username;
        @Nullable
        public String password;
        @Nullable
        public String tokenPayload;
        @Nullable
        public String bobAuthToken;
        @Nullable
        public String wechatAuthToken;
        @Nullable
        public String cmicAuthToken;
        @Nullable
        public String yxAuthToken;

        public LoginCredentials() {}

        /**
         * Precondition: the intent must carry extras, because the Bundle constructor reads from
         * the bundle directly.
         */
        public LoginCredentials(Intent intent) {
            this(intent.getExtras());
        }

        /**
         * A missing key leaves its field null, and a null field is never picked as a login path.
         */
        public LoginCredentials(Bundle extras) {
            username = extras.getString("username");
            password = extras.getString("password");
            tokenPayload = extras.getString("token_payload");
            bobAuthToken = extras.getString("bob_auth_token");
            wechatAuthToken = extras.getString("wechat_auth_token");
            cmicAuthToken = extras.getString("cmic_auth_token");
            yxAuthToken = extras.getString("yx_auth_token");
        }

        /**
         * Returns this so that it can be chained after construction.
         */
        public LoginCredentials setTokenPayload(@Nullable String payload) {
            tokenPayload = payload;
            return this;
        }

        /**
         * Writes under the keys the Bundle constructor reads, so new LoginCredentials(intent)
         * restores what this stores; null fields are written as null extras.
         */
        public void saveToIntent(Intent intent) {
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("token_payload", tokenPayload);
            intent.putExtra("bob_auth_token", bobAuthToken);
            intent.putExtra("wechat_auth_token", wechatAuthToken);
            intent.putExtra("cmic_auth_token", cmicAuthToken);
            intent.putExtra("yx_auth_token", yxAuthToken);
        }
    }

    /**
     * Normal login, with the logout-only mode off.
     */
    public EvernoteSession(LoginCredentials creds,
                       String userStoreUrl, String consumerKey,
                       String consumerSecret)
            throws ServiceException, AuthException, ThriftException,
            AlreadyLinkedException, UnsupportedVersionChecker.UnsupportedVersionException {
        this(creds, userStoreUrl, consumerKey, consumerSecret, false);
    }

    /**
     * With fLogout true, the credentials are used only to find the user id for an expunge
     * broadcast, and the session is left unfilled.
     */
    public EvernoteSession(LoginCredentials creds,
                       String userStoreUrl, String consumerKey,
                       String consumerSecret, boolean fLogout)
            throws ServiceException, AuthException, ThriftException,
            AlreadyLinkedException,
            UnsupportedVersionChecker.UnsupportedVersionException {
        super(userStoreUrl);

        // Read once here and reused in the username/SSO request; the OpenID path below reads it
        // again itself.
        final String deviceIdentifier = DisplayUtils.getDeviceIdentifier();
        LOGGER.debug("EvernoteSession::creation with userid and password",
                null);

        AuthenticationResult authResult;
        // Takes the user-store path when there is a username/password pair or any bobAuthToken.
        // Example: username set, password null, bobAuthToken set goes to the SSO branch below. If
        // bobAuthToken is set without a username, neither inner branch runs, and the request
        // carries only consumer and device fields.
        if (creds.username != null && creds.password != null
                || creds.bobAuthToken != null) {
            final AuthenticationParameters input = new AuthenticationParameters();
            // An SSO token takes precedence over a password when both are present.
            if (creds.username != null && creds.bobAuthToken != null) {
                input.setUsernameOrEmail(creds.username);
                input.setSsoLoginToken(creds.bobAuthToken);
            } else if (creds.username != null && creds.password != null) {
                input.setUsernameOrEmail(creds.username);
                input.setPassword(creds.password);
            }
            // This path uses the consumer key and secret passed to the constructor; the OpenID
            // path below uses the static getters instead.
            input.setConsumerKey(consumerKey);
            input.setConsumerSecret(consumerSecret);
            input.setDeviceIdentifier(deviceIdentifier);
            input.setDeviceDescription(DisplayUtils.getDeviceDescription());
            // Declares two-factor support, so the result may ask for a second factor instead of
            // completing the login; that case is handled after the branches.
            input.setSupportsTwoFactor(true);
            input.setSupportsBusinessOnlyAccounts(true);
            authResult = mUserStoreClient.authenticate(input);

        } else if (creds.wechatAuthToken != null) {
            authResult = mUserStoreClient.authenticateWithToken(creds.wechatAuthToken);
        } else if (creds.yxAuthToken != null) {
            authResult = mUserStoreClient.authenticateWithToken(creds.yxAuthToken);
        } else if (creds.cmicAuthToken != null) {
            // The cmic token is verified first, which yields a service auth token. The verifier's
            // two-factor flag and hint are then copied onto the result, so the shared
            // second-factor check below also covers this path.
            PassportVerifier passportVerifier = new PassportVerifier();
            passportVerifier.verifyToken(creds.cmicAuthToken);
            authResult = mUserStoreClient.authenticateWithToken(passportVerifier.getAuthToken());
            authResult.setSecondFactorRequired(passportVerifier.getTwoFactorEnabled());
            authResult.setSecondFactorDeliveryHint(passportVerifier.getTwoFactorHint());
        } else {
            // Last resort when no other credential field is set: tokenPayload is turned into an
            // OpenID credential.
            TokenRequest tokenRequest =
                    GoogleSignInHelper.getInstance().createGoogleAccountInfo(creds.tokenPayload);
            // Locks on the Base64Util class object, so building and sending this request is
            // serialized with any other code that synchronizes on the same class.
            synchronized (Base64Util.class) {
                AuthenticationParameters authRequest = new AuthenticationParameters();
                authRequest.setOpenIdCredential(tokenRequest);
                authRequest.setConsumerKey(getConsumerKey());
                authRequest.setConsumerSecret(getConsumerSecret());
                authRequest.setDeviceIdentifier(DisplayUtils.getDeviceIdentifier());
                authRequest.setDeviceDescription(DisplayUtils.getDeviceDescription());
                authRequest.setSupportsTwoFactor(true);
                authRequest.setSupportsBusinessOnlyAccounts(true);

                // Authenticates through a user store client built for the bootstrap service host,
                // not through mUserStoreClient. The HTTP cache path for user 0 is used because no
                // user is known yet.
                String host = BootstrapManager.getInstance().getServiceHost();
                try {
                    int clientFlags = HttpClientFactory.FLAG_NONE;
                    BootstrapClient fallbackBootstrapClient = ThriftClients.userStoreForHost(
                            host, UserAgentInterceptor.getUserAgent(),
                            new File(AppComponents.file().getHttpCachePath(0)));
                    authResult = fallbackBootstrapClient.authenticate(authRequest);
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // Logout mode reads only the user id from the result; -1 is sent when the result or its
        // user is missing.
        if (fLogout) {
            int userId = -1;
            if (authResult == null || authResult.getUser() == null) {
                userId = -1;
            } else {
                userId = authResult.getUser().getId();
            }

            final Context appContext = Evernote.getAppContext();
            final Intent intent =
                    new Intent("com.obnevio.action.EXPUNGE_USER_AUTH");
            intent.putExtra("expunge_user_auth_user_id_extra", userId);
            // Returns with no token, user or URLs set, so this instance is not meant for further
            // calls.
            ContextDeviceKt.sendEvernoteBroadcast(appContext, intent);
            return;
        }

        // The lifetime is the server's expiration minus the server's current time, added to the
        // local clock, so device clock skew does not shift it. Example: expiration 1,000,000 and
        // currentTime 400,000 make the token expire 600,000 ms from now. The user and URLs stay
        // unset until completeTwoFactor.
        if (authResult.isSecondFactorRequired()) {
            long expiration =
                    (authResult.getExpiration() - authResult.getCurrentTime());
            mAuthExpiry = System.currentTimeMillis() + expiration;
            mIsTwoFactorInProgress = true;
            // Kept for getTwoFactorHint so that the UI can say where the code was delivered.
            mTwoFactorHint = authResult.getSecondFactorDeliveryHint();
            mAuthToken = authResult.getAuthenticationToken();
            return;
        }
        // Uses the same server-relative lifetime as the second-factor case above, passed through
        // setAuthExpired.
        setAuthExpired(authResult.getExpiration() - authResult.getCurrentTime());
        mUser = authResult.getUser();
        // Also records the message store, web socket and communication engine URLs (see the
        // storeUrls override). It must run before userInfoUpdated copies the URLs into the
        // account.
        storeUrls(authResult.getUrls());
        mAuthToken = authResult.getAuthenticationToken();
        // mUser is dereferenced here, so the code relies on a non-second-factor result always
        // carrying a user.
        mUserId = mUser.getId();

        // Can be null when the account manager has no account for this id yet; refreshAccount can
        // reload it later.
        mAccount = AppComponents.accountManager().getAccount(mUserId);


        // Switches the user store client to the URL from the result only when the logged-in
        // account has no stored user store URL; an existing stored URL is kept.
        if (authResult.getUrls() != null &&
                authResult.getUrls().getUserStoreUrl() != null) {
            String urlFromAuthResults = authResult.getUrls().getUserStoreUrl();
            BaseAccount baseAccount = getLoggedInAccount();
            if (baseAccount == null ||
                    TextUtils.isEmpty(baseAccount.getInfo().getUserStoreUrl())) {
                setUserStoreClient(urlFromAuthResults);
            }
        }
        // Copies the URLs and profile into the stored account. If no account exists for mUserId,
        // userInfoUpdated(user, info) returns without writing.
        userInfoUpdated();

        //
        // Now use this opportunity to cache the user
        //
        if (mUser != null) {
            LOGGER.debug("first login storing object in cache", null);
            cacheUserObject();
        }

        // Business setup is best effort at login. Any failure, including a business SSO
        // requirement, is swallowed so that login still succeeds, and mbNeedsBusinessSSO still
        // records the outcome.
        try {
            // init business
            getBusinessSession(Evernote.getAppContext());
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Constructs a session from a stored account and its service urls.
     */
    public EvernoteSession(String userStoreUrl,
            BaseAccount acctInfo,
            String noteStoreUrl,
            String webPrefixUrl,
            String userWebSoketUrl,
            String messageStoreUrl)
            throws ThriftException, UnsupportedVersionChecker.UnsupportedVersionException, ServiceException,
            AuthException, AlreadyLinkedException {
        // The account's stored user store URL goes to the base constructor together with the
        // default one.
        super(userStoreUrl, acctInfo.getInfo().getUserStoreUrl());

        LOGGER.debug("EvernoteSession::accInfo::from authToken", null);
        mAccount = acctInfo;
        // Restores the token and URLs from the stored account without any server call. The note
        // store, web prefix, web socket and message store URLs come from the caller instead.
        this.mAuthToken = acctInfo.getInfo().getAuthToken();
        this.mNoteStoreUrl = noteStoreUrl;
        this.mUserStoreUrl = acctInfo.getInfo().getUserStoreUrl();
        this.mUtilityUrl = acctInfo.getInfo().getUtilityApiUrl();
        this.mWebPrefixUrl = webPrefixUrl;
        this.mUserWebSocketUrl = userWebSoketUrl;
        this.mMessageStoreUrl = messageStoreUrl;
        this.mCommunicationEngineUrl = acctInfo.getInfo().getCommunicationEngineUrl();
        // The user id comes from the account, because no login result exists on this path.
        this.mUserId = acctInfo.getUserId();
        this.mWorkspaceDashboardUrl = acctInfo.getInfo().getWorkspaceDashboardUrl();

        //
        // Ensure valid service urls are cached.
        //
        if (mUserStoreUrl == null
                || mUtilityUrl == null
                || mCommunicationEngineUrl == null
                || (mWorkspaceDashboardUrl == null
                    && AppComponents.features().isFeatureEnabled(Feature.WORKSPACES,
                                                                     acctInfo))) {
            // Runs when the user store, utility or communication engine URL is missing, or when
            // the workspace dashboard URL is missing while the workspaces feature is on for this
            // account.
            refreshUrls();
        }

        /* Get cached version of User*/
        this.mUser = getCachedUser(this.mUserId);

        // getCachedUser returns null for a missing or unreadable cache file, and the user is then
        // fetched with getUser.
        if (null == this.mUser) {
            /* cache not available; go get from server. */
            this.mUser = getUser();
        }
    }

    /**
     * Reports that this session never needs reauthentication. The base class's own expiry check is
     * still reachable through isTwoFactorAuthTokenExpired.
     */
    @Override
    protected boolean needReauthentication() {
        return false;
    }

    /**
     * Refreshes user information from the service.
     */
    @Override
    public ShareRecord refreshUser()
            throws ServiceException, AuthException, ThriftException, AlreadyLinkedException {
        // The base call reloads mUser. Caching and storing user and premium info below run only
        // when it produced a user.
        super.refreshUser();
        if (null != this.mUser) {
            LOGGER.debug("storing object in cache", null);
            //
            // Now use this opportunity to cache the user
            //
            cacheUserObject();
            LOGGER.debug("saving user and premium info", null);
            //
            // we also need to save premium and user info
            //
            SyncService.updateUserAndPremiumInfo(this, Evernote.getAppContext(), mUser, null);
        }

        // Returns the field as it stands, which is null when the base refresh left no user.
        return mUser;
    }

    /**
     * the user's authentication token.
     */
    @Override
    public String getAuthenticationToken()
            throws ServiceException, AuthException, ThriftException, AlreadyLinkedException {
        // Read under mUserStoreLock, which refreshAuthentication holds while it replaces the
        // token, so a reader gets either the old token or the new one.
        synchronized (mUserStoreLock) {
            return mAuthToken;
        }
    }

    /**
     * Builds a service URL that first sets the auth token and then redirects to the embedded
     * business home page. The token and the redirect path are both URI-encoded, so the redirect's
     * own embed and layout parameters stay inside the redirect value. Example: source "x" puts
     * layout=android_x inside the encoded redirect.
     */
    public String getBusinessLibraryUrl(String source)
            throws ServiceException, ThriftException, AuthException, AlreadyLinkedException {
        String encodedToken = Uri.encode(getAuthenticationToken());
        String encodedRedirect = Uri.encode(
                "/business/BusinessHome.action?embed=true&layout=android_" + source);
        return getServiceUrl() + "/setAuthToken?auth=" + encodedToken + "&redirect=" + encodedRedirect;
    }

    @Nullable
    public BusinessSession getBusinessSession()
            throws ThriftException, ServiceException, AuthException, AlreadyLinkedException,
            UnsupportedVersionChecker.UnsupportedVersionException {
        // Uses the application context.
        return getBusinessSession(Evernote.getAppContext());
    }

    /**
     * Returns the cached business session for the user's current business id, creating it or
     * reauthenticating it as needed. Returns null, and clears the cache and the SSO flag, when the
     * user has no business id. A ServiceException is rethrown after the SSO flag and log are
     * updated.
     */
    @Nullable
    public BusinessSession getBusinessSession(Context context)
            throws ThriftException, ServiceException, AuthException, AlreadyLinkedException,
            UnsupportedVersionChecker.UnsupportedVersionException {
        // The user is read before mBusinessSessionLock is taken, and the decision below uses this
        // snapshot.
        final BusinessUserInfo businessUserInfo =
                getUser().getBusinessUserInfo();

        synchronized (mBusinessSessionLock) {
            if (null == businessUserInfo
                    || !businessUserInfo.isSetBusinessId()) {
                mBusinessSession = null;
                mbNeedsBusinessSSO = false;
                return null;
            }

            final int businessId =
                    businessUserInfo.getBusinessId();

            // A cached session for a different business id is discarded, so the branch below
            // builds a new one.
            if (mBusinessSession != null
                    && mBusinessSession.getBusinessId() != businessId) {
                mBusinessSession = null;
            }
            try {
                if (mBusinessSession == null) {
                    mBusinessSession = new BusinessSession(context, businessId, this);
                } else if (mBusinessSession.needReauthentication()) {
                    mBusinessSession.refreshAuthentication();
                }
                mbNeedsBusinessSSO = false;
            } catch (ServiceException se) {
                // On an SSO-related failure the flag stays set after the rethrow, so
                // needsBusinessSSO() reports it. On any other service error the flag keeps its
                // previous value.
                if (SyncService.isBusinessSsoRequired(getLoggedInAccount(), se)) {
                    mbNeedsBusinessSSO = true;
                    LOGGER.error("EvernoteSession::getBusinessSession() failed, no SSO", null);
                } else {
                    final String msg = "getBusinessSession";
                    LOGGER.error(msg, se);
                }
                // Rethrown so that callers see the failure; the constructors and completeTwoFactor
                // swallow it.
                throw se;
            }
        }

        return mBusinessSession;
    }

    /**
     * Returns a single session for the note store of the given co-space, or null if there is none.
     *
     * @param velviTraId Space id for co-space to be used to determine session
     */
    public BaseSession getVelviTraShareNoteSessionBySpaceId(String velviTraId) throws Exception {
        final BaseAccount acct =
                getLoggedInAccount();

        if (null == acct) {
            return null;
        }

        // blockingFirst waits for the store's first shard id, or uses "" if none is emitted.
        // velviTraNoteStoreUrl turns an empty id into null, so this method then returns null. The
        // note check is skipped (true) and no note guid is passed.
        String url = velviTraNoteStoreUrl(new app.velvitra.VelviTraStore().getShardIdBySpaceId(velviTraId).blockingFirst(""));
        if (!TextUtils.isEmpty(url)) {
            return getOrCreateSingleSession(url, null, true);
        }
        return null;
    }

    /**
     * The linked notebook of this account whose share name or owner's user name starts with the
     * query (the first one found), or null.
     */
    public LinkedNotebookInfo findLinkedNotebook(String query) {
        BaseAccount acct = getLoggedInAccount();
        if (acct == null || TextUtils.isEmpty(query)) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Prefix match with LIKE: query "ab" becomes "ab%", which matches share names or owner
            // user names that start with ab. Any % or _ in the query also act as wildcards.
            String prefix = query + "%";
            cursor = acct.getQueryHelper().query(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, null,
                    "share_name LIKE ? OR user_name LIKE ?", new String[] {prefix, prefix}, null);
            // Only the first matching row is used; with no row the result is null.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            LinkedNotebookInfo info = new LinkedNotebookInfo(SyncService.buildLinkedNotebook(cursor));
            // getColumnIndex returns -1 when the column is not in the result, and the optional
            // field is then left unset.
            int notebookGuid = cursor.getColumnIndex("notebook_guid");
            if (notebookGuid >= 0) {
                info.linkedNotebookGuid = cursor.getString(notebookGuid);
            }
            int owner = cursor.getColumnIndex("user_id");
            // A SQL NULL user_id leaves ownerUserId at its default value.
            if (owner >= 0 && !cursor.isNull(owner)) {
                info.ownerUserId = cursor.getInt(owner);
            }
            return info;
        } finally {
            // The cursor is closed on every path, including the early returns inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The note store URL of a co-space shard, or null for an unknown (empty) shard. */
    private static String velviTraNoteStoreUrl(String shardId) {
        return TextUtils.isEmpty(shardId) ? null : ai.ShardUrls.notestoreUrl(shardId);
    }

    /**
     * Returns a single session for the co-space note store that holds the note, or null if there is none.
     *
     * @param noteGuid Guid for note to be used to determine session
     */
    public BaseSession getVelviTraShareNoteSession(String noteGuid) throws Exception {
        BaseAccount acct = getLoggedInAccount();
        if (null == acct) {
            return null;
        }

        // Same lookup as getVelviTraShareNoteSessionBySpaceId, keyed by note guid. The guid is
        // passed on, but the note readability check is still skipped (true).
        String url = velviTraNoteStoreUrl(new app.velvitra.VelviTraStore().getShardIdForNote(noteGuid).blockingFirst(""));
        if (!TextUtils.isEmpty(url)) {
            return getOrCreateSingleSession(url, noteGuid, true);
        }
        return null;
    }

    /**
     * use business or linked session to work with linked notebooks. If the linked notebook belongs
     * to the user's business, the business session is returned; otherwise the corresponding linked
     * notebook session is returned.
     */
    public LinkedNoteStoreClient getLinkedNotebookSession(Context context,
                                                          LinkedNotebook linkedNotebook)
            throws ServiceException, ThriftException, AuthException, AlreadyLinkedException,
            UnsupportedVersionChecker.UnsupportedVersionException {
        LinkedNoteStoreClient linkedSession;
        // The map lookup and insert happen under mLinkedNBSessionLock, so two threads cannot
        // create two sessions for the same guid.
        synchronized (mLinkedNBSessionLock) {
            Accounting accounting =
                    getUser().getAccounting();
            // A notebook owned by the user's own business is served by the business session
            // instead of a per-notebook session. getBusinessSession can return null when the user
            // has no business id.
            if (accounting.isSetBusinessId() &&
                    accounting.getBusinessId() ==
                            linkedNotebook.getBusinessId()) {
                return getBusinessSession(context);
            }
            linkedSession =
                    mLinkedNbSessions.get(linkedNotebook.getGuid());

            // A newly created session is returned without the reauthentication check below.
            if (linkedSession == null) {
                linkedSession =
                        new LinkedNoteStoreClient(context, linkedNotebook, this);
                mLinkedNbSessions.put(linkedNotebook.getGuid(), linkedSession);
                return linkedSession;
            }
        }

        // The reauthentication check runs outside the map lock, under the session's own monitor.
        // Refreshing one notebook's token therefore does not block lookups of other notebooks, and
        // two callers cannot refresh the same session at once.
        synchronized (linkedSession) {
            if (linkedSession.needReauthentication()) {
                LOGGER.info(
                        "EvernoteSession()::linkedSession Needs Reauthentication" +
                                linkedNotebook.getShareName(), null);
                linkedSession.refreshAuthentication();
            }

            return linkedSession;
        }
    }

    /**
     * Looks up the linked notebook that holds the note and returns its session.
     */
    public LinkedNoteStoreClient getLinkedNotebookSessionWithNote(Context context, String noteGuid)
            throws UnsupportedVersionChecker.UnsupportedVersionException, ServiceException, ThriftException,
            AuthException, AlreadyLinkedException {
        BaseAccount acct = getLoggedInAccount();

        if (acct == null) {
            LOGGER.warn("getLinkedNotebookSessionWithNote - mAccount is null", null);
            return null;
        }

        // Resolves note, then linked notebook guid, then linked notebook, all from the local
        // database, and delegates to the Context overload.
        String linkedNotebookGuid = acct.getNoteHelper()
                .getLinkedNotebookGuidForNote2(noteGuid);

        LinkedNotebook linkedNoteBook = acct.getLinkedNotebookHelper()
                .getLinkedNotebook(linkedNotebookGuid);

        return getLinkedNotebookSession(context, linkedNoteBook);
    }

    @Nullable
    @Override
    public BaseAccount getLoggedInAccount() {
        return mAccount;
    }

    /** The id of the session's user (known after login). */
    public int getUserId() {
        return mUserId;
    }

    /**
     * Authenticates to a shared notebook and collects the information of the linked notebook.
     *
     * @param shardId
     * @param sharedNotebookKey
     */
    public LinkedNotebookInfo getLinkedNotebookInfo(String shardId, String sharedNotebookKey)
            throws ServiceException, AuthException, AlreadyLinkedException, ThriftException {
        // The HTTP cache file is optional: if its path cannot be resolved, the error is logged and
        // a null file goes to the client factory.
        File file = null;
        try {
            file = new File(AppComponents.file().getHttpCachePath(mUserId));
        } catch (Exception t) {
            LOGGER.error("getLinkedNotebookInfo", null);
        }

        NoteStoreConnection connection = null;
        try {
            NoteStoreClient noteStoreClient;
            // Connects to the note store of the given shard on this session's service URL, not to
            // the user's own shard.
            connection = new NoteStoreConnection(
                    ThriftClients.noteStore(mServiceUrl, shardId, file));
            noteStoreClient = connection.getClient();

            // Exchanges the shared notebook key plus the user's token for a token scoped to that
            // shared notebook. That token is used for both later calls.
            AuthenticationResult shareAuth =
                    noteStoreClient.authenticateToSharedNotebook(sharedNotebookKey,
                            getAuthenticationToken());

            String sharedAuth = shareAuth.getAuthenticationToken();

            SyncState syncState = shareAuth.getPublicUserInfo();
            LinkedNotebook linkedNotebook = new LinkedNotebook();
            linkedNotebook.setShardId(shardId);
            // Only shard id and username come from the public user info; guid, global id and share
            // name are filled in below as each call returns.
            linkedNotebook.setUsername(syncState.getUsername());

            // create a info object....
            LinkedNotebookInfo linkNotebookInfo = new LinkedNotebookInfo(linkedNotebook);
            //
            // Using the sharedAuth token get the shared notebook
            // This is so we can get information about the linked notebook. e.g., globalId, etc.
            //
            SharedNotebook sharedNotebook = noteStoreClient.getSharedNotebookByAuth(sharedAuth);
            // The info object holds the same LinkedNotebook instance that is updated below, so the
            // later setters show up in the returned info.
            linkNotebookInfo.sharedNotebook = sharedNotebook;
            linkNotebookInfo.ownerUserId = syncState.getUserId();
            linkNotebookInfo.sharedNotebookGlobalId = sharedNotebook.getGlobalId();
            LOGGER.debug("getLinkedNotebookInfo()::sharedNotebook: " + sharedNotebook, null);

            //
            // Update the linked notebook
            //
            linkedNotebook.setGuid(sharedNotebook.getNotebookGuid());
            linkedNotebook.setSharedNotebookGlobalId(sharedNotebook.getGlobalId());
            //
            // Now fetch the notebook
            //
            NoteRefStruct notebook = noteStoreClient.getNotebook(
                    shareAuth.getAuthenticationToken(), sharedNotebook.getNotebookGuid());
            linkNotebookInfo.notebook = notebook;
            linkedNotebook.setShareName(notebook.getName());

            LOGGER.debug("getLinkedNotebookInfo(): " + linkedNotebook, null);

            return linkNotebookInfo;
        } finally {
            // The connection is shut down whether or not any call failed.
            if (connection != null) {
                connection.shutdown();
            }
        }
    }

    /**
     * Asks the server for the user's current linked notebooks and reports whether any has the
     * argument's shared notebook global id. Returns false when there is no client, when the
     * argument is null, or when nothing matches. A null global id on the argument never matches,
     * because equals(null) is false.
     */
    public boolean isNotebookLinked(LinkedNotebook linkedNotebook)
            throws ServiceException, AuthException, AlreadyLinkedException, ThriftException {
        ClientHolder<NoteStoreClient> connection = null;
        try {
            connection = getSyncConnection();
            NoteStoreClient client = connection.getClient();
            LOGGER.debug("isNotebookLinked: " + linkedNotebook, null);
            if (client != null && linkedNotebook != null) {
                String sharedNotebookGlobalId = linkedNotebook.getSharedNotebookGlobalId();

                //
                // Get the current set of notebooks.
                //
                List<LinkedNotebook> linkedNotebooks =
                        client.listLinkedNotebooks(getAuthenticationToken());

                //
                // does the list contain our LinkedNotebook
                //
                for (LinkedNotebook lb : linkedNotebooks) {
                    if (lb != null) {
                        String globalId = lb.getSharedNotebookGlobalId();
                        if (globalId != null) {
                            if (globalId.equals(sharedNotebookGlobalId)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } finally {
            if (connection != null) {
                connection.shutdown();
            }
        }
        return false;
    }

    /**
     * Creates the linked notebook on the server and returns the server's copy, or null when the
     * sync connection has no client. A notebook with a positive update sequence number is rejected
     * with a ServiceException before any connection is opened.
     */
    public LinkedNotebook linkSharedNotebook(LinkedNotebook linkedNotebook)
            throws ServiceException, AuthException, AlreadyLinkedException, ThriftException {
        LOGGER.debug("linkSharedNotebook()::" + linkedNotebook.getShareName(),
                null);

        if (linkedNotebook.getUpdateSequenceNum() > 0) {
            LOGGER.warn("linkSharedNotebook():: USN is higher than 0, " +
                    "can't create linked notebook", null);
            throw new ServiceException();
        }

        ClientHolder<NoteStoreClient> connection = null;
        try {
            connection = getSyncConnection();
            NoteStoreClient client = connection.getClient();
            LinkedNotebook result = null;
            LOGGER.debug("Linking shared notebook: " + linkedNotebook, null);
            if (client != null) {
                result = client.createLinkedNotebook(getAuthenticationToken(),
                        linkedNotebook);
            }

            return result;

        } finally {
            if (connection != null) {
                connection.shutdown();
            }
        }
    }

    /**
     * Expunges the linked notebook with this guid on the server. Returns the value from
     * expungeLinkedNotebook, or -1 when the connection had no client.
     */
    public int unlinkLinkedNotebook(String guid)
            throws AlreadyLinkedException, ServiceException, AuthException, ThriftException {
        LOGGER.debug("unlinkLinkedNotebook()::" + guid, null);

        ClientHolder<NoteStoreClient> connection = null;
        int result = -1;
        try {
            connection = getSyncConnection();
            NoteStoreClient client = connection.getClient();

            if (client != null) {
                LOGGER.debug("Unlinking shared notebook: " + guid, null);
                result = client.expungeLinkedNotebook(getAuthenticationToken(), guid);
            }


        } finally {
            // The sync connection is shut down even when the expunge call throws.
            if (connection != null) {
                connection.shutdown();
            }
        }

        return result;
    }

    /**
     * Looks up the public user information for the given username.
     *
     * @return A UserInfo record associated with username specified.
     */
    public SyncState getPublicUserInfo(String userName)
            throws ServiceException, ThriftException, AuthException, AlreadyLinkedException {

        return mUserStoreClient.getPublicUserInfo(userName);

    }

    /**
     * Get public notebook information for public notebook identified by the user and the URI of the public notebook
     *
     * @param userName
     * @param publicNBUri
     */
    public NoteRefStruct getPublicNotebook(String userName, String publicNBUri)
            throws ServiceException, ThriftException, AuthException, AlreadyLinkedException {
        LOGGER.debug("getPublicNotebook()::publicNBUserName=" + userName + "::publicNBUri=" + publicNBUri, null);

        File file = null;

        try {
            file = new File(AppComponents.file().getHttpCachePath(mUserId));
        } catch (Exception t) {
            LOGGER.error("getLinkedNotebookInfo", null);
        }
        NoteStoreConnection connection = null;
        try {
            // The public user info supplies the owner's shard id, held in the variable named
            // username, and the user id. The note store connection targets that shard.
            SyncState publicSyncState = mUserStoreClient.getPublicUserInfo(userName);
            String username = publicSyncState.getShardId();
            connection =
                    new NoteStoreConnection(ThriftClients.noteStore(mServiceUrl,
                            username, file));
            NoteStoreClient noteStoreClient =
                    connection.getClient();

            NoteRefStruct noteRefStruct =
                    noteStoreClient.getPublicNotebook(publicSyncState.getUserId(), publicNBUri);

            return noteRefStruct;
        } finally {
            if (connection != null) {
                connection.shutdown();
            }
        }
    }

    /**
     * Returns the single session for the note store url, checking that the note can be read there.
     *
     * @param noteStoreUrl
     * @param noteGuid
     */
    public BaseSession getSingleSession(String noteStoreUrl, String noteGuid) throws Exception {
        // Passes false, so for business users the note is test-read and the business session may
        // be returned instead.
        return getOrCreateSingleSession(noteStoreUrl, noteGuid, false);
    }

    /**
     * Returns a session authenticated to one publicly shared note, cached under the note's full
     * URI. It first gets the plain session for the note's note store. It then authenticates to the
     * shared note with the note key and the user's token, and wraps the resulting token in a new
     * SessionNoteClient. Returns null for a null URL, or when no note store session can be made.
     */
    public BaseSession getSingleSessionForPublicNote(@Nullable PublicNoteUrl url) throws Exception {
        ClientHolder<NoteStoreClient> connection = null;
        if (url == null) {
            return null;
        }
        String sessionKey = url.getUri().toString();
        // Fast path: a session cached for this exact URI is returned without any network call.
        synchronized (mLinkedSingleSessionLock) {
            if (mLinkedSingleSessions.containsKey(sessionKey)) {
                return mLinkedSingleSessions.get(sessionKey);
            }
        }
        String noteStoreUrl = url.getNoteStoreUrl().toString();
        // Skips the readability check (true); the shared-note authentication below takes its
        // place.
        BaseSession noteStoreSession = getOrCreateSingleSession(noteStoreUrl, url.getNoteGuid(), true);
        if (noteStoreSession == null) {
            return null;
        }
        Context context = Evernote.getAppContext();
        synchronized (mLinkedSingleSessionLock) {
            // Checked again under the lock, because another thread may have stored a session for
            // this key while the lock was released for getOrCreateSingleSession.
            BaseSession publicNoteSession = mLinkedSingleSessions.get(sessionKey);
            if (publicNoteSession == null) {
                try {
                    connection = noteStoreSession.getSyncConnection();
                    // authenticate to the shared note with its key
                    AuthenticationResult authResult = connection.getClient().authenticateToSharedNote(
                            url.getNoteGuid(), url.getNoteKey(), getAuthenticationToken());
                    // This session carries the shared-note token; the plain note store session is
                    // not given one.
                    publicNoteSession = new SessionNoteClient(context, noteStoreUrl, this,
                            authResult.getAuthenticationToken());
                    mLinkedSingleSessions.put(sessionKey, publicNoteSession);
                } finally {
                    // The note store connection was needed only for authenticating, so it is shut
                    // down here.
                    if (connection != null) {
                        connection.shutdown();
                    }
                }
            }
            return publicNoteSession;
        }
    }

    /**
     * Gets or creates the single session for the note store url. Unless the check is skipped, a note
     * that cannot be read through that session is looked up through the business session instead.
     *
     * @param noteStoreUrl
     * @param noteGuid
     */
    private BaseSession getOrCreateSingleSession(String noteStoreUrl, String noteGuid,
                                                 boolean syncIncreasedLinkedNotebookFromNTNC) throws Exception {
        // An empty URL or no logged-in account gives null.
        if (TextUtils.isEmpty(noteStoreUrl)) {
            return null;
        }

        BaseAccount acct = getLoggedInAccount();
        if (null == acct) {
            return null;
        }

        //
        // get hold of the single session
        //
        BaseSession singleSession = null;
        // Creation and the optional note check both run under mLinkedSingleSessionLock, so all
        // single-session lookups wait while the check makes network calls.
        synchronized (mLinkedSingleSessionLock) {
            singleSession = mLinkedSingleSessions.get(noteStoreUrl);
            if (singleSession == null) {
                // A new session for the URL is cached before any check, so it stays in the map
                // even if the check below fails.
                singleSession = new SessionNoteClient(Evernote.getAppContext(), noteStoreUrl,
                        this);
                mLinkedSingleSessions.put(noteStoreUrl, singleSession);
            }

            // Runs only when the check is not skipped, a note guid is given and the account is a
            // business user. Example: a business user's note that the single session cannot read
            // (ServiceException) is read again through the business session. That business session
            // is then returned, and the single session stays cached.
            if (!syncIncreasedLinkedNotebookFromNTNC && noteGuid != null &&
                    acct.getInfo().isBusinessUser()) {
                NoteStoreConnection connection = null;
                try {
                    try {
                        connection = singleSession.getSyncConnection();
                        singleSession.getNote(connection, noteGuid, false, false,
                                false, false);
                    } catch (ServiceException ste) {
                        //
                        // try with business
                        //
                        singleSession = getBusinessSession(Evernote.getAppContext());
                        // If the business session also cannot read the note, its ServiceException
                        // reaches the caller.
                        NoteStoreConnection businessConnection = null;
                        try {
                            businessConnection = singleSession.getSyncConnection();
                            singleSession.getNote(businessConnection, noteGuid, false,
                                    false, false, false);
                        } finally {
                            if (businessConnection != null) {
                                businessConnection.shutdown();
                            }
                        }
                    }
                } finally {
                    if (connection != null) {
                        connection.shutdown();
                    }
                }
            }
        }

        return singleSession;
    }

    /**
     * Looks up the single-note share URL for the note in local message attachments and returns the
     * matching session, with the note check on. Returns null when there is no account or the note
     * is not a single-note share.
     */
    public BaseSession getSingleSessionWithNote(String noteGuid) throws Exception {
        BaseAccount acct =
                getLoggedInAccount();
        if (acct == null) {
            return null;
        }

        String url = singleNoteStoreUrl(acct, noteGuid);
        if (!TextUtils.isEmpty(url)) {
            return getOrCreateSingleSession(url, noteGuid, false);
        }
        return null;
    }

    /**
     * Same lookup and result as getSingleSessionWithNote.
     */
    public BaseSession getSingleSessionWithNoteIfSingleNoteShare(String noteGuid) throws Exception {
        BaseAccount acct =
                getLoggedInAccount();
        if (acct == null) {
            return null;
        }
        String url = singleNoteStoreUrl(acct, noteGuid);
        if (!TextUtils.isEmpty(url)) {
            return getOrCreateSingleSession(url, noteGuid, false);
        } else {
            return null;
        }
    }

    /**
     * Sends the user's recent usage to the utility service and returns its eligibility answer. The
     * usage is session counts and active days over 7 and 30 days, taken from the account's session
     * tracker. Synchronized on this session, and it builds a new utility client on each call. It
     * requires mAccount to be set.
     */
    public synchronized SpaceRepository getTsdEligibility()
            throws ThriftException, AuthException, AlreadyLinkedException, ServiceException {
        UtilityClient utilityClient = ThriftClients.utility(mUtilityUrl, getUserAgent());
        TsdEligibilityRequest request = new TsdEligibilityRequest();
        SessionTracker2 sessionTracker = mAccount.getSessionTracker();
        request.setNumSessionsLast7Days(sessionTracker.getSessionCount(7));
        request.setNumSessionsLast30Days(sessionTracker.getSessionCount(30));
        request.setNumDaysActiveLast7Days(sessionTracker.countActiveDays(7));
        request.setNumDaysActiveLast30Days(sessionTracker.countActiveDays(30));
        return utilityClient.getTsdEligibility(getAuthenticationToken(), request);
    }

    /**
     * Returns the linked notebook session for the guid, loading the linked notebook if required.
     *
     * @param linkedNotebookGuid The identified linked notebook.
     * @return Handle to the corresponding linked notebook session.
     */
    public LinkedNoteStoreClient getLinkedNotebookSession(String linkedNotebookGuid)
            throws Exception {
        // An empty guid throws in debug builds, pointing the caller to the single-note lookup;
        // release builds return null instead.
        if (TextUtils.isEmpty(linkedNotebookGuid)) {
            if (AppComponents.features().isDebugBuild()) {
                throw new IllegalArgumentException("Cannot use null to create LinkedNotebookSession. " +
                        "Did you intend to call getSingleSessionWithNoteIfSingleNoteShare() instead? ");
            }
            return null;
        }

        LinkedNoteStoreClient linkedNotebookSession = null;
        synchronized (mLinkedNBSessionLock) {
            // A cache hit returns without any database access. The lock is released before the
            // slower path below.
            linkedNotebookSession = mLinkedNbSessions.get(linkedNotebookGuid);
        }
        if (linkedNotebookSession != null) {
            return linkedNotebookSession;
        }

        Context con = Evernote.getAppContext();
        Cursor cursor = null;
        try {
            BaseAccount account = getLoggedInAccount();
            if (account == null) {
                LOGGER.warn("getLinkedNotebookSession - mAccount is null", null);
                return null;
            }
            // Load the linked notebooks if required
            String selection = "sync_mode!=? AND guid =?";
            // Revoked notebooks are excluded by sync_mode, so a revoked guid yields null rather
            // than a session.
            String[] selectionArgs = {String.valueOf(SharingLevel.REVOKED.getValue()),
                    linkedNotebookGuid};
            Uri uri = ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI;
            cursor = account.getQueryHelper().query(uri, SyncService.LINKED_NOTEBOOK_PROJECTION,
                    selection, selectionArgs, null);
            // Only the first matching row is used. The Context overload creates and caches the
            // session, or returns the business session for the user's own business.
            if (cursor != null && cursor.moveToFirst()) {
                LinkedNotebook linkedNoteBook = SyncService.linkedNotebookFromCursor(cursor);
                linkedNotebookSession = getLinkedNotebookSession(con, linkedNoteBook);
            }
        } finally {
            if (cursor != null) {
                try {
                    // Close errors are logged and swallowed, so they cannot replace the method's
                    // result or an exception already thrown.
                    cursor.close();
                } catch (Throwable tr) {
                    LOGGER.error(tr, null);
                }
            }
        }
        return linkedNotebookSession;
    }

    @Override
    public void refreshAuthentication()
            throws ServiceException, AuthException, ThriftException,
            AlreadyLinkedException {
        // The whole refresh runs under mUserStoreLock, the same lock getAuthenticationToken takes.
        // Java monitors are reentrant, so the nested call does not deadlock. refreshUser runs only
        // after the new expiry and token are in place.
        synchronized (mUserStoreLock) {
            AuthenticationResult authResult = mUserStoreClient.refreshAuthentication(getAuthenticationToken());

            long expiration =
                    (authResult.getExpiration() - authResult.getCurrentTime());
            setAuthExpired(expiration);
            mAuthToken = authResult.getAuthenticationToken();
            refreshUser();
        }
    }

    /**
     * Chooses the ConsumerApp entry with the same build check as getConsumerSecret, so the key and
     * secret always come from one entry.
     */
    public static String getConsumerKey() {
        if (ApiHelpers.isChinaBuild()) {
            return ConsumerApp.OBNEVIO.consumerKey;
        } else {
            return ConsumerApp.EVERNOTE.consumerKey;
        }
    }

    public static String getConsumerSecret() {
        if (ApiHelpers.isChinaBuild()) {
            return ConsumerApp.OBNEVIO.consumerSecret;
        } else {
            return ConsumerApp.EVERNOTE.consumerSecret;
        }
    }

    /**
     * Reads the user record that cacheUserObject serialized. Returns null when the file is missing
     * or its path cannot be built. On any read or cast failure the file is deleted, so later calls
     * do not fail on it again, and null is returned.
     */
    @Nullable
    public static ShareRecord getCachedUser(int userId) {
        ShareRecord user = null;
        FileInputStream fIn = null;
        File usrObj = null;
        try {
            //
            // Try to read from the cache
            //

            usrObj = getUserObjectFile(userId);
            //
            // if the file exists, read it
            //
            if (usrObj != null && usrObj.exists()) {
                LOGGER.debug("getCachedUser:loading from cached file...", null);

                long stime = System.nanoTime();

                fIn = new FileInputStream(usrObj);

                //
                // read from the cached file
                //
                ObjectInputStream in = new ObjectInputStream(fIn);
                // If the file holds another type, the cast fails and is caught below like any
                // other read error.
                user = (ShareRecord) in.readObject();

                // Logs elapsed milliseconds as nanoseconds divided by 1,000,000; for example,
                // 2,500,000 ns logs as 2.
                LOGGER.debug("getCachedUser:time to de-serialize user obj  = " +
                        ((System.nanoTime() - stime) /
                                1000000), null);
            } else {
                LOGGER.debug("getCachedUser:user obj file does not exist", null);
            }
        } catch (Throwable e) {
            user = null;
            LOGGER.error("getCachedUser:could not read user object from cache", e);
            try {
                if (fIn != null) {
                    fIn.close();
                    fIn = null;
                }
                if (usrObj != null && usrObj.exists()) {
                    usrObj.delete();
                }
            } catch (Throwable ex) { }
        } finally {
            // Closes the stream unless the error path already closed it and set it to null.
            try {
                if (fIn != null) {
                    fIn.close();
                }
            } catch (Throwable ex) {
            }
        }

        return user;
    }

    /**
     * Serializes mUser into the per-user cache file that getCachedUser reads, creating the
     * directory first. The data is flushed through the object and buffered streams and then synced
     * to disk before closing. On any failure the partial file is deleted, so getCachedUser later
     * finds no file rather than a truncated one. Errors are logged, not thrown.
     */
    private void cacheUserObject() {
        LOGGER.debug("storeUserObjectInCache:caching user object to disk", null);

        FileOutputStream fOut = null;
        String cachePath = null;

        try {
            // If the directory path cannot be built, the catch runs with cachePath still null, so
            // no delete is attempted.
            cachePath = getUserCacheDirectory(mUserId);
            File usrCacheDir = new File(cachePath);
            if (!usrCacheDir.exists()) {
                usrCacheDir.mkdirs();
            }

            cachePath += File.separator + CACHE_FILE;
            LOGGER.debug("storeUserObjectInCache:user cache file path = " +
                    cachePath, null);

            long stime = System.nanoTime();

            fOut = new FileOutputStream(cachePath);
            // A 16 * 1024 = 16,384-byte buffer sits between the object stream and the file.
            BufferedOutputStream buffOut = new BufferedOutputStream(fOut, 16 * 1024);
            ObjectOutputStream oOut = new ObjectOutputStream(buffOut);
            oOut.writeObject(mUser);
            oOut.flush();
            buffOut.flush();
            // getFD().sync() forces the file's data to the storage device after the flushes have
            // moved it out of the Java buffers.
            fOut.getFD().sync();
            fOut.close();

            LOGGER.debug("storeUserObjectInCache:time to serialize user obj = " +
                    ((System.nanoTime() - stime) /
                            1000000), null);
        } catch (Throwable e) {
            LOGGER.error("storeUserObjectInCache:", e);

            try {
                if (fOut != null) {
                    fOut.close();
                    fOut = null;
                }

                if (cachePath != null) {
                    File usr = new File(cachePath);
                    if (usr.exists()) {
                        usr.delete();
                    }
                }
            } catch (Throwable ex) {
                LOGGER.error("writeToCache", ex);
            }
        }
    }

    /**
     * Joins the user's directory from the file helper with CACHE_DIRECTORY. FileNotFoundException
     * from the helper is passed on to the caller.
     */
    private static String getUserCacheDirectory(int userId)
            throws FileNotFoundException {
        return AppComponents.file().getUserDirectory(userId, true) +
                File.separator + CACHE_DIRECTORY;
    }

    /**
     * Builds the cache file path without checking that the file exists. Returns null, after
     * logging, when the directory path cannot be built.
     */
    public static File getUserObjectFile(int userId) {
        try {
            String cachePath =
                    getUserCacheDirectory(userId);
            cachePath += File.separator + CACHE_FILE;
            return new File(cachePath);
        } catch (Throwable t) {
            LOGGER.error("getUserObjectFile", t);
            return null;
        }
    }

    public boolean isTwoFactorInProgress() {
        return mIsTwoFactorInProgress;
    }

    /**
     * Finishes a login that stopped at the second factor, sending the interim token in mAuthToken
     * with the code the user entered. On success it fills the expiry, user, note store and web
     * prefix URLs, token and user id, updates the account info, and tries to set up the business
     * session. It does not call storeUrls or cache the user as the logging-in constructor does.
     */
    public void completeTwoFactor(String twoFactorCode)
            throws ThriftException, ServiceException, AuthException, AlreadyLinkedException {
        LOGGER.debug("EvernoteSession::completingTwoFactorAuth", null);
        String deviceIdentifier = DisplayUtils.getDeviceIdentifier();
        AuthenticationResult authResult =
                mUserStoreClient.completeTwoFactorAuthentication(mAuthToken, twoFactorCode,
                        deviceIdentifier, DisplayUtils.getDeviceDescription());
        // Cleared only after the server call returns. If the call throws, the flag and the interim
        // token stay as they were, so the call can be made again.
        mIsTwoFactorInProgress = false;
        long expiration =
                (authResult.getExpiration() - authResult.getCurrentTime());
        setAuthExpired(expiration);
        mUser = authResult.getUser();
        mNoteStoreUrl = authResult.getNoteStoreUrl();
        mWebPrefixUrl = authResult.getWebApiUrlPrefix();
        mAuthToken = authResult.getAuthenticationToken();
        mUserId = mUser.getId();

        userInfoUpdated();

        try {
            // init business
            getBusinessSession(Evernote.getAppContext());
        } catch (Exception e) {
            // ignore
        }
    }

    public String getTwoFactorHint() {
        return mTwoFactorHint;
    }

    /**
     * Uses the base class expiry check, which this class's needReauthentication override otherwise
     * hides. After a second-factor login it reflects the expiry set from the interim result.
     */
    public boolean isTwoFactorAuthTokenExpired() {
        return super.needReauthentication();
    }

    /**
     * Sends a purchase code to the web activation endpoint and returns the response body as a
     * string. The request is signed with the hex MD5 of the lowercased code plus username, two
     * fixed strings (one picked by a user-id digit), the model and a preload marker. Query
     * parameters for referrer key, model, test and preload are added only when they apply.
     */
    public String readPurchaseCodeAction(String purchaseCode, String referrerId,
                                         String model, boolean isPreload, boolean isTest)
            throws IOException, ServiceException, AuthException,
            ThriftException, AlreadyLinkedException {
        if (purchaseCode == null) {
            throw new IllegalArgumentException("null purchase code");
        }
        // Codes longer than 32 characters are cut to their first 32 before signing and sending, so
        // the signature and the URL use the same code.
        if (purchaseCode.length() > 32) {
            purchaseCode = purchaseCode.substring(0, 32);
        }
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        final String NJ = getUser().getUsername();
        // The last decimal digit of the user id is the index into Y used below. Example: id 1234
        // gives index 4.
        int s = getUser().getId() % 10;
        final String X = "<purchase-signature-salt>";
        final String Y = "qwertyuiopa";
        // A null model is signed as empty and, being empty, is left out of the URL below.
        if (model == null) {
            model = "";
        }
        String preload = isPreload ? "preinstall" : "";
        // Only the code and username are lowercased. The preload marker is present only when
        // isPreload, matching the &pi parameter added below.
        String data =
                (purchaseCode + NJ).toLowerCase() + X + Y.charAt(s)
                        + model + preload;
        byte[] dataBytes = null;
        // getBytes uses the platform default charset, so the hash of non-ASCII input depends on
        // that charset.
        dataBytes = data.getBytes();
        String sig =
                com.evernote.database.type.Resource.bytesToHex(md5(dataBytes));
        if (PromoHandler.DEBUG) {
            LOGGER.debug("readPurchaseCodeAction - sig = " + sig, null);
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(mWebPrefixUrl).append("MActivation.action?v=5&i=")
                .append(purchaseCode).append("&s=");
        urlBuilder.append(URLEncoder.encode(sig, "UTF-8"));
        String urlString = urlBuilder.toString();

        // Each optional parameter is added only when it applies, always in the order key, m, t,
        // pi.
        if (!TextUtils.isEmpty(referrerId)) {
            urlBuilder = new StringBuilder();
            urlBuilder.append(urlString).append("&key=");
            urlBuilder.append(URLEncoder.encode(referrerId, "UTF-8"));
            urlString = urlBuilder.toString();
        }
        if (!TextUtils.isEmpty(model)) {
            if (PromoHandler.DEBUG) {
                LOGGER.debug("readPurchaseCodeAction - model = " + model + "; " +
                        "model encoded = " +
                        URLEncoder.encode(model, "UTF-8"), null);
            }
            urlBuilder = new StringBuilder();
            urlBuilder.append(urlString).append("&m=");
            urlBuilder.append(URLEncoder.encode(model, "UTF-8"));
            urlString = urlBuilder.toString();
        }

        if (isTest) {
            if (PromoHandler.DEBUG) {
                LOGGER.debug("readPurchaseCodeAction - added test (&t) query param set to 1", null);
            }
            urlString += "&t=1";
        }

        if (isPreload) {
            if (PromoHandler.DEBUG) {
                LOGGER.debug("readPurchaseCodeAction - added preload flag set (&pi) query param set to true", null);
            }
            urlString += "&pi=true";
        } else {
            if (PromoHandler.DEBUG) {
                LOGGER.debug("readPurchaseCodeAction - NOT adding preload flag set (&pi) query param", null);
            }
        }
        if (PromoHandler.DEBUG) {
            LOGGER.debug("readPurchaseCodeAction - final URL to call = " + urlString, null);
        }
        // The response body is collected into byteOut and decoded with the platform default
        // charset.
        readResource(urlString, byteOut);
        String sResult = new String(byteOut.toByteArray());
        return sResult;
    }

    public boolean needsBusinessSSO() {
        return mbNeedsBusinessSSO;
    }

    /**
     * Opens a client to the message store. If the URL is unknown it refreshes the URLs once, and
     * returns null when there is still none. A failed cache path is logged, and the client is then
     * built with a null cache file.
     */
    public ClientHolder<MessageClient> getMessageStoreSyncConnection()
            throws ServiceException, AuthException, ThriftException, AlreadyLinkedException {
        File file = null;
        try {
            file = new File(AppComponents.file().getHttpCachePath(mUserId));
        } catch (Exception t) {
            LOGGER.error("getSyncConnection", t);
        }
        if (mMessageStoreUrl == null) {
            refreshUrls();
            if (mMessageStoreUrl == null) {
                return null;
            }
        }
        return new ClientHolder<>(ThriftClients.messageStore(mMessageStoreUrl, file));
    }

    /**
     * Consumer key and secret pairs for authentication requests; getConsumerKey and
     * getConsumerSecret select entries by the same condition.
     */
    private enum ConsumerApp {
        EVERNOTE("<consumer-key-1>", "<consumer-secret-1>"),
        OBNEVIO("<consumer-key-2>", "<consumer-secret-2>"),
        DALTETRO("<consumer-key-3>", "<consumer-secret-3>");

        private final String consumerKey;
        private final String consumerSecret;

        ConsumerApp(String consumerKey, String consumerSecret) {
            this.consumerKey = consumerKey;
            this.consumerSecret = consumerSecret;
        }
    }

    /**
     * Adds the message store, web socket and communication engine URLs to the base URL handling.
     * Each is overwritten only when it is set in the result, so an absent field keeps its previous
     * value. Null urls are logged and ignored after the base call.
     */
    @Override
    protected void storeUrls(UserUrls urls) {
        super.storeUrls(urls);
        if (urls == null) {
            LOGGER.warn("storeUrls - urls is null; returning now", null);
            return;
        }
        if (urls.isSetMessageStoreUrl()) {
            mMessageStoreUrl = urls.getMessageStoreUrl();
        }
        if (urls.isSetUserWebSocketUrl()) {
            mUserWebSocketUrl = urls.getUserWebSocketUrl();
        }
        if (urls.isSetCommunicationEngineUrl()) {
            mCommunicationEngineUrl = urls.getCommunicationEngineUrl();
        }
    }

    /**
     * Reads the user and sets mShardId from it. It then looks up the account for mUserId from the
     * account manager rather than using mAccount, and passes both to the two-argument version. A
     * missing account makes that version return without changes.
     */
    @Override
    protected void userInfoUpdated() throws ServiceException, AuthException, ThriftException, AlreadyLinkedException {
        ShareRecord user = getUser();
        mShardId = user.getShardId();

        LOGGER.debug("userInfoUpdated() noteStoreUrl=" + mNoteStoreUrl +
                " webPrefixUrl=" + mWebPrefixUrl, null);

        BaseAccount account =
                AppComponents.accountManager().getAccount(mUserId);

        AppAccountInfo accountInfo = account != null ? account.getInfo() : null;

        userInfoUpdated(user, accountInfo);
    }

    /**
     * Replaces mAccount with the account manager's current entry for mUserId, which may be null.
     */
    public void refreshAccount() {
        BaseAccount account =
                AppComponents.accountManager().getAccount(mUserId);
        mAccount = account;
    }

    /**
     * Copies this session's URLs and shard id, plus the user's profile fields, into the account
     * info and writes them in one batch. Nothing is written when either argument is null or the
     * info belongs to another account number. A user sync broadcast follows the write when the
     * photo timestamp changed.
     */
    public void userInfoUpdated(@Nullable ShareRecord user,
                                @Nullable AppAccountInfo info) {
        if (user == null || info == null) {
            LOGGER.warn("userInfoUpdated - either/both User or" +
                    " AccountInfo are null; aborting", null);
            return;
        }

        // Guards against writing one user's data into another account's info.
        if (user.getId() != info.accountNumber) {
            //
            // the account info belongs to another user; abort.
            //
            LOGGER.warn("userInfoUpdated - user id on User and AccountInfo" +
                    " object do not match; aborting", null);
            return;
        }

        // Compared before the setters run, because setPhotoLastUpdated below overwrites the stored
        // timestamp.
        boolean avatarDirty = info.getPhotoLastUpdated() != user.getPhotoLastUpdated();

        // Each setter is called with false. The changes are written together by applyChanges below.
        info.setNoteStoreUrl(mNoteStoreUrl, false);
        info.setWebPrefixUrl(mWebPrefixUrl, false);
        info.setUserStoreUrl(mUserStoreUrl, false);
        info.setUtilityApiUrl(mUtilityUrl, false);
        info.setWebSocketUrl(mUserWebSocketUrl, false);
        info.setMessageStoreUrl(mMessageStoreUrl, false);
        info.setCommunicationEngineUrl(mCommunicationEngineUrl, false);
        info.setShardId(mShardId, false);
        info.setDisplayUsername(user.getName(), false);
        info.setUsername(user.getUsername(), false);
        info.setPhotoUrl(user.getPhotoUrl(), false);
        info.setPhotoLastUpdated(user.getPhotoLastUpdated(), false);
        info.setEmail(user.getEmail(), false);
        info.setWorkspaceDashboardUrl(mWorkspaceDashboardUrl, false);
        // This setter takes no deferral flag, unlike the ones above it.
        info.setBoundMobile(user.getLoginChannels());
        //now put changes to database
        info.applyChanges();

        // The broadcast is sent only after applyChanges has stored the new photo fields.
        if (avatarDirty) {
            Context appCtx = Evernote.getAppContext();
            Intent userSyncIntent = new Intent("com.obnevio.action.USER_SYNC");
            ContextDeviceKt.sendEvernoteBroadcast(appCtx, userSyncIntent);
        }
    }

    /** MD5 of the bytes (the purchase code signature hash). */
    private static byte[] md5(byte[] data) {
        // Every Java platform is required to support MD5, so this exception is not expected; it is
        // wrapped as unchecked.
        try {
            return java.security.MessageDigest.getInstance("MD5").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The note store URL of a note that was shared with the user on its own (it arrived as a
     * message attachment of type note), or null when the note is not such a share.
     */
    @Nullable
    private static String singleNoteStoreUrl(BaseAccount account, String noteGuid) {
        // An empty guid gives null without querying.
        if (TextUtils.isEmpty(noteGuid)) {
            return null;
        }
        android.database.Cursor cursor = null;
        try {
            // Reads at most one row (limit "1") of message_attachments with this guid and the note
            // attachment type; the first column is its note_store_url.
            cursor = account.getDatabase().getReadableDatabase().query("message_attachments",
                    new String[] {"note_store_url"}, "guid=? AND type=?",
                    new String[] {noteGuid, String.valueOf(messages.AttachmentType.NOTE.getValue())},
                    null, null, null, "1");
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // A query error is logged and then treated like "not a single-note share", so the
            // method returns null.
            LOGGER.error("singleNoteStoreUrl: " + noteGuid, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
