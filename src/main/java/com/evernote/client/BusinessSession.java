/*
 * Runs note-store calls against a business account for a personal session that is already signed
 * in. refreshAuthentication passes the personal session's token to the user store through
 * authenticateToBusiness, and stores the returned token, user and URLs in the inherited fields.
 * Each remote call borrows a sync connection and releases it on every exit path. Linking and
 * unlinking split the work between the business server and the personal session
 * (mEvernoteSession), which makes the local link changes. Two test preferences can force an SSO
 * failure or a re-authentication.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.AppPreferences.TestBooleanPref;
import com.evernote.AppPreferences.TestPreferences;

import java.util.List;
import java.util.concurrent.TimeUnit;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ErrorCode;
import errors.ServiceException;
import logging.Logger2;
import notestore.NoteStoreClient;
import app.thrift.messages.RequestParameters;
import app.auth.LinkedNotebook;
import app.auth.NoteRefStruct;
import types.RecipientSettings;
import app.auth.ShareRecord;
import app.auth.SharedNotebook;
import userstore.AuthenticationResult;

public class BusinessSession extends LinkedNoteStoreClient {
    protected static final Logger2 LOGGER = new Logger2(BusinessSession.class.getSimpleName(), null);
    private int mBusinessId;

    /**
     * The note-store URL is passed as null here. refreshAuthentication later sets it from the
     * authentication result.
     */
    public BusinessSession(Context context, int businessId, EvernoteSession evernoteSession) throws ServiceException, com.evernote.thrift.ThriftException, AuthException, AlreadyLinkedException, UnsupportedVersionChecker.UnsupportedVersionException {
        super(context, null, evernoteSession);
        this.mBusinessId = businessId;
        LOGGER.debug("new BusinessSession::mBusinessId=" + this.mBusinessId, null);
    }

    @Override // com.evernote.client.BaseSession
    public void refreshAuthentication() throws ServiceException, AuthException, com.evernote.thrift.ThriftException, AlreadyLinkedException {
        AuthenticationResult authResult;
        LOGGER.debug("refreshAuthentication()::mBusinessId=" + this.mBusinessId, null);
        try {
            // Holding mUserStoreLock keeps the remote call and all the field writes in one block,
            // so no other block on the same lock sees a half-updated set.
            synchronized (this.mUserStoreLock) {
                authResult = this.mUserStoreClient.authenticateToBusiness(this.mEvernoteSession.getAuthenticationToken());
                // The lifetime is the server's expiration minus the server's current time, so the
                // device clock plays no part; e.g. expiration 1,000,000 and current time 400,000
                // give 600,000.
                setAuthExpired(authResult.getExpiration() - authResult.getCurrentTime());
                this.mAuthToken = authResult.getAuthenticationToken();
                this.mUser = authResult.getUser();
                this.mNoteStoreUrl = authResult.getNoteStoreUrl();
                this.mWebPrefixUrl = authResult.getWebApiUrlPrefix();
                String authenticationToken = authResult.getAuthenticationToken();
                this.mAuthToken = authenticationToken;
                String utilityUrl = authResult.getUrls().getUtilityUrl();
                // When the result has no utility URL, this falls back to the web prefix plus
                // "utility"; e.g. prefix "P/" gives "P/utility".
                this.mUtilityUrl = TextUtils.isEmpty(utilityUrl) ? this.mWebPrefixUrl + "utility" : utilityUrl;
            }
        } catch (ServiceException e) {
            // checkSsoRequired only chooses which message is logged. The exception is rethrown
            // either way, so callers still see the failure.
            if (!SyncService.checkSsoRequired(getLoggedInAccount(), e)) {
                LOGGER.error("getBusinessSession", e);
            } else {
                LOGGER.error("BusinessSession::refreshAuthentication() failed, no SSO", null);
            }
            throw e;
        }
    }

    public int getBusinessId() {
        return this.mBusinessId;
    }

    /**
     * Sends by note GUID through the business note store with this session's token.
     * SessionNoteClient.emailNote sends the full local note instead.
     */
    @Override
    public void emailNote(String guid, List<String> toAddresses, List<String> ccAddresses, String subject, String message) throws ServiceException, AuthException, AlreadyLinkedException, com.evernote.thrift.ThriftException {
        RequestParameters requestParameters = new RequestParameters();
        requestParameters.setGuid(guid);
        requestParameters.setToAddresses(toAddresses);
        requestParameters.setCcAddresses(ccAddresses);
        requestParameters.setSubject(subject);
        requestParameters.setMessage(message);
        ClientHolder clientHolder = null;
        try {
            clientHolder = getSyncConnection();
            ((NoteStoreClient) clientHolder.getClient()).emailNote(getAuthenticationToken(), requestParameters);
        } catch (Throwable th) {
            // On failure the connection is released and the error rethrown. The success path
            // releases it after the try.
            if (clientHolder != null) {
                clientHolder.release();
            }
            throw th;
        }
        clientHolder.release();
    }

    /**
     * Takes the notebook off the user's list on the business server, then removes the local link
     * through the personal session and returns that call's result. Returns 0 when there is no
     * account, or when the remote step fails with an exception outside the three listed types.
     */
    public int unlinkLinkedNotebook(LinkedNotebook linkedNotebook) throws ServiceException, AuthException, AlreadyLinkedException, com.evernote.thrift.ThriftException {
        Logger2 logger2 = LOGGER;
        logger2.debug("Business: unlinkLinkedNotebook()::" + linkedNotebook.getShareName(), null);
        BaseAccount loggedInAccount = getLoggedInAccount();
        if (loggedInAccount == null) {
            logger2.warning("null account info", null);
            return 0;
        }
        boolean unlinkLocally = true;
        try {
            // A non-empty GUID means a notebook is known for this link. Otherwise the remote step
            // is skipped and only the local unlink runs.
            String notebookGuidForLinkedNotebook = loggedInAccount.notes().getLinkedNotebookGuidForNotebook2(linkedNotebook.getGuid());
            if (!TextUtils.isEmpty(notebookGuidForLinkedNotebook)) {
                ClientHolder clientHolder = null;
                try {
                    clientHolder = getSyncConnection();
                    RecipientSettings recipientSettings = new RecipientSettings();
                    // Marks the notebook as not in the user's list. The request is sent with the
                    // personal session's token rather than the business token.
                    recipientSettings.setInMyList(false);
                    ((NoteStoreClient) clientHolder.getClient()).setNotebookRecipientSettings(this.mEvernoteSession.getAuthenticationToken(), notebookGuidForLinkedNotebook, recipientSettings);
                } catch (Throwable th) {
                    if (clientHolder != null) {
                        clientHolder.release();
                    }
                    throw th;
                }
                clientHolder.release();
            }
        } catch (AuthException | ServiceException | AlreadyLinkedException e) {
            LOGGER.error("unlinkLinkedNotebook()error", e);
        } catch (Exception e) {
            // Any other exception keeps the local link, and the method returns 0.
            LOGGER.error("unlinkLinkedNotebook()error", e);
            unlinkLocally = false;
        }
        if (unlinkLocally) {
            return this.mEvernoteSession.unlinkLinkedNotebook(linkedNotebook.getGuid());
        }
        return 0;
    }

    /**
     * Asks the business note store for its default notebook. The result may be null, and the
     * connection is released in finally.
     */
    @Nullable
    public NoteRefStruct getDefaultNotebook() throws com.evernote.thrift.ThriftException, ServiceException, AuthException, AlreadyLinkedException {
        ClientHolder clientHolder = null;
        try {
            clientHolder = getSyncConnection();
            NoteRefStruct defaultNotebook = ((NoteStoreClient) clientHolder.getClient()).getDefaultNotebook(getAuthenticationToken());
            return defaultNotebook;
        } finally {
            if (clientHolder != null) {
                clientHolder.release();
            }
        }
    }

    /**
     * Same pattern as getDefaultNotebook, but asks for the user's own notebook.
     */
    public NoteRefStruct getUserNotebook() throws com.evernote.thrift.ThriftException, ServiceException, AuthException, AlreadyLinkedException {
        ClientHolder clientHolder = null;
        try {
            clientHolder = getSyncConnection();
            NoteRefStruct userNotebook = ((NoteStoreClient) clientHolder.getClient()).getUserNotebook(getAuthenticationToken());
            return userNotebook;
        } finally {
            if (clientHolder != null) {
                clientHolder.release();
            }
        }
    }

    @Override // com.evernote.client.LinkedNoteStoreClient, com.evernote.client.BaseSession
    public LinkedNotebookInfo getLinkInfo(LinkedNotebook linkedNotebook) throws ServiceException, com.evernote.thrift.ThriftException, AuthException, AlreadyLinkedException {
        NoteStoreConnection syncConnection = null;
        try {
            // Test hook: fail with an SSO error until the simulated cache delay has passed
            if (TestPreferences.simulateSsoCacheDelay.get()) {
                Logger2 logger2 = LOGGER;
                logger2.debug("TEST - simulating SSO cache delay. Checking if an SSO failure should be thrown.. (DRDNOTE-24376)", null);
                // The failure is forced for 12 seconds after TestPreferences.cachedTime; e.g. a
                // cachedTime of 1,000 ms makes calls before 13,000 ms fail.
                if (System.currentTimeMillis() < TestPreferences.cachedTime + TimeUnit.SECONDS.toMillis(12L)) {
                    logger2.debug("TEST - Not yet passed the simulated cache delay. Throwing SSO failure exception.", null);
                    throw new ServiceException(ErrorCode.BUSINESS_SECURITY_LOGIN_REQUIRED);
                }
                logger2.debug("TEST - SSO cache delay is past. Proceeding.", null);
            }
            syncConnection = getSyncConnection();
            NoteStoreClient noteStoreClient = syncConnection.getClient();
            // With no account the GUID stays null, and the shared-notebook path below is taken.
            String notebookGuidForLinkedNotebook = getLoggedInAccount() != null ? getLoggedInAccount().notes().getLinkedNotebookGuidForNotebook2(linkedNotebook.getGuid()) : null;
            LinkedNotebookInfo linkedNotebookInfo = new LinkedNotebookInfo(linkedNotebook);
            // When no local notebook GUID is known, the code authenticates to the shared notebook
            // and reads the notebook GUID from the share.
            if (notebookGuidForLinkedNotebook == null) {
                AuthenticationResult authenticateToSharedNotebook;
                try {
                    authenticateToSharedNotebook = noteStoreClient.authenticateToSharedNotebook(linkedNotebook.getSharedNotebookGlobalId(), this.mEvernoteSession.getAuthenticationToken());
                } catch (AuthException e) {
                    // This special case applies only when the business note-store URL contains the
                    // link's shard ID, meaning the share lives on this session's own shard.
                    if (e.getErrorCode() == ErrorCode.SHARD_UNAVAILABLE && this.mNoteStoreUrl != null && this.mNoteStoreUrl.contains(linkedNotebook.getShardId())) {
                        // Probe the shard to tell a real outage from a broken linked notebook
                        boolean shardDown = false;
                        try {
                            // A plain getSyncState call with the business token shows whether the
                            // shard answers at all.
                            noteStoreClient.getSyncState(getAuthenticationToken());
                        } catch (Throwable th) {
                            if ((th instanceof AuthException) && ((AuthException) th).getErrorCode() == ErrorCode.SHARD_UNAVAILABLE) {
                                shardDown = true;
                            }
                        }
                        // If the probe did not fail with SHARD_UNAVAILABLE, the original error is
                        // swallowed and null is returned.
                        if (!shardDown) {
                            LOGGER.error("Shard is not actually down, but got SHARD_UNAVAILABLE. This is a LinkedNotebook corruption issue (DRDNOTE-25831). Consuming exception. LinkedNotebook will stay in REVOKED state.", e);
                            return null;
                        }
                        LOGGER.error("Shard is actually down, throwing exception", null);
                    }
                    // Rethrows every other auth failure, and any shard failure that the probe
                    // confirmed.
                    throw e;
                }
                SharedNotebook sharedNotebookByAuth = noteStoreClient.getSharedNotebookByAuth(authenticateToSharedNotebook.getAuthenticationToken());
                if (sharedNotebookByAuth == null) {
                    LOGGER.debug("getLinkInfo()::shareNB == null", null);
                    return null;
                }
                linkedNotebookInfo.sharedNotebook = sharedNotebookByAuth;
                notebookGuidForLinkedNotebook = sharedNotebookByAuth.getNotebookGuid();
            }
            // The notebook is always fetched with the business token, whichever way its GUID was
            // found.
            linkedNotebookInfo.notebook = noteStoreClient.getNotebook(getAuthenticationToken(), notebookGuidForLinkedNotebook);
            return linkedNotebookInfo;
        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
    }

    /**
     * Creates the notebook on the business note store, then links it into the personal session.
     * The struct passed in is changed in place.
     */
    public NoteRefStruct createNotebookInBusiness(NoteRefStruct noteRefStruct) throws com.evernote.thrift.ThriftException, AlreadyLinkedException, ServiceException, AuthException {
        Logger2 logger2 = LOGGER;
        logger2.debug("createNotebook()" + noteRefStruct.getName(), null);
        NoteStoreConnection syncConnection = null;
        try {
            syncConnection = getSyncConnection();
            // The default flag is forced off, and the stack is left out of the create request. The
            // saved stack goes onto the local link instead.
            noteRefStruct.setDefaultNotebook(false);
            String stack = noteRefStruct.getStack();
            noteRefStruct.setStackIsSet(false);
            NoteRefStruct createNotebook = createNotebook(syncConnection, noteRefStruct);
            logger2.debug("createNotebook()::created BS NB", null);
            List<SharedNotebook> sharedNotebooks = createNotebook.getSharedNotebooks();
            // Link the new business notebook into the user's own account
            if (sharedNotebooks != null && !sharedNotebooks.isEmpty()) {
                // Only the first shared notebook is used to build the link. With no shared
                // notebooks, nothing is linked, but the created notebook is still returned.
                SharedNotebook sharedNotebook = sharedNotebooks.get(0);
                LinkedNotebook linkedNotebook = new LinkedNotebook();
                linkedNotebook.setSharedNotebookGlobalId(sharedNotebook.getGlobalId());
                linkedNotebook.setShareName(createNotebook.getName());
                linkedNotebook.setStack(stack);
                ShareRecord user = getUser();
                logger2.debug("createNotebook()::" + user.getUsername() + "::shardId =" + user.getShardId(), null);
                // The username and shard come from getUser(), so the link points at this business
                // session's user.
                linkedNotebook.setUsername(user.getUsername());
                linkedNotebook.setShardId(user.getShardId());
                this.mEvernoteSession.linkSharedNotebook(linkedNotebook);
            }
            return createNotebook;
        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
    }

    @Override // com.evernote.client.BaseSession
    public boolean needReauthentication() {
        // The test flag answers true once and then clears itself, so the next call falls back to
        // the inherited check.
        TestBooleanPref testBooleanPref = TestPreferences.expireBusinessAuth;
        if (testBooleanPref.get()) {
            testBooleanPref.set(Boolean.FALSE);
            return true;
        }
        return super.needReauthentication();
    }
}
