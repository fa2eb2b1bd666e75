package com.evernote.client;

import android.os.SystemClock;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.thrift.ThriftException;
import com.evernote.thrift.transport.TransportException;
import com.evernote.util.AppComponents;

import functions.ClientInvoker;
import notestore.ContactQuery;
import notestore.NoteCounts;
import app.thrift.messages.NoteFilter;
import notestore.NoteList;
import app.thrift.messages.NoteListResponse;
import notestore.NoteStoreClient;
import notestore.NoteStoreIface;
import notestore.NoteUpdateResult;
import notestore.NotesMetadataSpec;
import notestore.RelatedQuery;
import notestore.RelatedResult;
import notestore.RelatedResultSpec;
import app.thrift.messages.RequestParameters;
import notestore.SearchSuggestionsQuery;
import app.thrift.messages.SearchSuggestionsResponse;
import notestore.SearchSuggestionsSpec;
import app.thrift.messages.SessionInfo;
import notestore.SyncState;
import app.auth.Contact2;
import app.auth.LinkedNotebook;
import app.auth.Note;
import app.auth.NoteRefStruct;
import app.auth.Resource2;
import app.auth.ShareRecord;
import app.auth.SubscriptionStatus;
import app.auth.Tag;
import app.auth.TokenRequest;
import model.AppFeedback;
import utility.ConfigKeys;
import com.evernote.util.FeatureFlags.Feature;
import utility.FeatureAvailability;
import utility.MarketingEmailRequest;
import utility.MarketingEmailType;
import utility.NoteCreateOptions;
import oauth.OAuthCredential;
import model.PromotionStatus;
import utility.RelatedContentSourcePreference;
import app.tsd.ReportRequest;
import utility.RteUpdateOptions;
import utility.UtilityClient;

import space.Workspace;

import net.HttpClientFactory;
import net.UserAgentInterceptor;

import userstore.BootstrapClient;
import userstore.UserUrls;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;

import logging.Logger2;

import ioutil.IoUtils;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import http.RequestBuilders;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSession implements Serializable
{
    protected static final Logger2 LOGGER = new Logger2(BaseSession.class.getSimpleName(), null);
    protected static final long REFRESH_AUTH_GRACE_PERIOD = 5 * DateUtils.MINUTE_IN_MILLIS;

    public static final String KOCHAVA_ENABLED = "en.integration.kochava.enabled";
    public static final String WRITE_GA_EVENTS = "en.clients.writeEventsToGoogleAnalytics";
    protected static long mNextCheckVersionTime = 0;

    protected final Object mUserStoreLock = new Object();

    protected String mAuthToken;

    protected long mAuthExpiry;

    protected String mNoteStoreUrl = null;

    protected String mUserStoreUrl = null;

    protected String mUtilityUrl = null;

    protected String mWebPrefixUrl = null;

    protected String mWorkspaceDashboardUrl;

    protected String mShardId = null;

    protected BootstrapClient mUserStoreClient;

    protected ShareRecord mUser;

    protected long mTotalResTime = 0;
    protected long mTotalRecoTime = 0;

    protected final String mServiceUrl;


    protected String mUserAgent;

    /**
     * Uses evernoteHost both as the service URL and as the bootstrap URL.
     */
    public BaseSession(@NonNull String evernoteHost) throws ThriftException, UnsupportedVersionChecker.UnsupportedVersionException
    {
        this(evernoteHost, null);
    }

    public BaseSession(@NonNull String evernoteHost, @Nullable String bootstrapUrl) throws ThriftException, UnsupportedVersionChecker.UnsupportedVersionException
    {
        mServiceUrl = evernoteHost;
        mUserAgent = UserAgentInterceptor.getUserAgent();
        LOGGER.error("USER_AGENT" + mUserAgent, null);
        // A null bootstrapUrl falls back to the service host. The user-store client must exist
        // before the version check below uses it.
        setUserStoreClient(bootstrapUrl != null ? bootstrapUrl : evernoteHost);

        // Throws UnsupportedVersionException during construction, so no session object is produced
        // for a client version the check rejects.
        UnsupportedVersionChecker.checkVersion(mUserStoreClient, mUserAgent);
    }

    public abstract BaseAccount getLoggedInAccount();

    /** The account this session works for (same as getLoggedInAccount). */
    public BaseAccount getAccount() {
        return getLoggedInAccount();
    }

    /*
     * Synchronized so that we're sure auth can only happen in some
     * no one else can do anything...
     */
    public String getAuthenticationToken() throws ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
        synchronized (mUserStoreLock) {
            if (needReauthentication()) {
                refreshAuthentication();
            }

            return mAuthToken;
        }
    }

    protected void setAuthExpired(long expired)
    {
        LOGGER.info("setAuthExpired()::duration=" + expired, null);
        synchronized (mUserStoreLock) {
            // Stores the time, in epoch milliseconds, at which auth is treated as expired. The
            // grace period of five minutes is subtracted so a refresh happens before the server
            // rejects the token. For example, expired = 3,600,000 (one hour) gives a refresh due
            // 55 minutes from now. A duration of five minutes or less gives a time already past,
            // so the next call refreshes at once.
            mAuthExpiry = System.currentTimeMillis() + expired - REFRESH_AUTH_GRACE_PERIOD;
        }
    }

    public void expireAuthToken()
    {
        // Written without taking mUserStoreLock. Zero is always in the past, so the next
        // getAuthenticationToken() call refreshes.
        mAuthExpiry = 0;
    }

    protected boolean needReauthentication()
    {
        synchronized (mUserStoreLock) {
            // Strict less-than: at the exact expiry millisecond the token still counts as valid.
            return mAuthExpiry < System.currentTimeMillis();
        }
    }

    public abstract void refreshAuthentication() throws ServiceException, AuthException, ThriftException, AlreadyLinkedException;

    protected void userInfoUpdated() throws ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
    }

    /*
     * Retrieves an updated list of Urls from the user store
     * and sets them at the appropriate variables.
     */
    public void refreshUrls() throws ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
        // Runs the URL fetch and userInfoUpdated() under the same lock that auth uses. No other
        // auth or user read can interleave between storing the URLs and the subclass reacting to
        // them.
        synchronized (mUserStoreLock) {
            storeUrls(mUserStoreClient.getUserUrls(getAuthenticationToken()));
            userInfoUpdated();
        }
    }

    /**
     * Merges URLs into the fields. Only the fields the response actually sets are overwritten, and
     * the others keep their earlier values. A null response changes nothing.
     */
    protected void storeUrls(UserUrls urls)
    {
        if (urls == null) {
            return;
        }
        if (urls.isSetNoteStoreUrl()) {
            mNoteStoreUrl = urls.getNoteStoreUrl();
        }
        if (urls.isSetUserStoreUrl()) {
            mUserStoreUrl = urls.getUserStoreUrl();
        }
        if (urls.isSetUtilityUrl()) {
            mUtilityUrl = urls.getUtilityUrl();
        }
        if (urls.isSetWebApiUrlPrefix()) {
            mWebPrefixUrl = urls.getWebApiUrlPrefix();
        }
        if (urls.isSetWorkspaceDashboardUrl()) {
            mWorkspaceDashboardUrl = urls.getWorkspaceDashboardUrl();
        }
    }

    /*
     * Derives the utility URL from the web prefix unless it already points there.
     */
    protected void updateUtilityUrl()
    {
        if (mUtilityUrl != null && mUtilityUrl.startsWith(mWebPrefixUrl)) {
            return;
        }

        mUtilityUrl = mWebPrefixUrl;
        if (!mUtilityUrl.endsWith("/")) {
            mUtilityUrl += "/";
        }
        mUtilityUrl += "utility";
    }

    protected void setUserStoreClient(String url) throws TransportException
    {
        File tempFile = null;
        try {
            // If the temp-file path lookup fails, the error is logged and the client is built with
            // a null file instead of failing construction.
            tempFile = new File(AppComponents.file().getPath());
        }
        catch (Exception e) {
            LOGGER.error("BaseSession::error" + e.toString(), null);
        }
        mUserStoreClient = ThriftClients.userStore(url, tempFile);
    }

    public BootstrapClient getUserStoreClient()
    {
        return mUserStoreClient;
    }

    public ShareRecord getUser() throws ServiceException, ThriftException, AuthException, AlreadyLinkedException
    {
        // The cached user is loaded lazily, only the first time. Later calls return the same
        // object until refreshUser() replaces it.
        synchronized (mUserStoreLock) {
            if (needReauthentication()) {
                refreshAuthentication();
            }
            if (mUser == null) {
                refreshUser();
            }
            return mUser;
        }
    }

    /**
     * Grab new user data.
     */
    public ShareRecord refreshUser() throws ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
        synchronized (mUserStoreLock) {
            // The user is replaced even when the call returns null. Subscription info and
            // userInfoUpdated() apply only to users that have a local account in the account
            // manager.
            mUser = mUserStoreClient.getUser(getAuthenticationToken());
            if (mUser != null && AppComponents.accountManager().getAccount(mUser.getId()) != null) {
                // A second user-store round trip; getAuthenticationToken() re-enters the lock that
                // is already held.
                SubscriptionStatus subscriptionStatus = mUserStoreClient.getSubscriptionInfo(getAuthenticationToken());
                if (subscriptionStatus != null) {
                    mUser.setSubscriptionInfo(subscriptionStatus);
                }

                userInfoUpdated();
            }

            return mUser;
        }
    }


    /**
     * Uses an EDAM network UtilityStore request. Retrieves some variables
     * from the properties on the EN server.
     */
    public boolean isWriteEventsToGoogleAnalyticsEnabled()
            throws ThriftException, ServiceException, AuthException, AlreadyLinkedException, JSONException
    {
        return isWriteEventsToGoogleAnalyticsEnabled(true);
    }

    public String getNoteStoreUrl()
    {
        return mNoteStoreUrl;
    }

    public String getDefaultNotebookGuid(NoteStoreConnection sync) throws ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
        NoteRefStruct notebook = getDefaultNotebook(sync);
        // Returns an empty string rather than null when the server reports no default notebook.
        return notebook != null ? notebook.getGuid() : "";
    }

    /**
     * calls the NoteStore method. Most of the following
     * method follow this general scheme.
     */

    public RelatedResult findRelated(NoteStoreConnection sync, String opt_noteGuid, RelatedQuery opt_notesQueryParameters, RelatedResultSpec types) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        return sync.getClient().findRelated(opt_noteGuid, opt_notesQueryParameters, types);
    }



    public NoteList findNotes(NoteStoreConnection sync, NoteFilter noteFilter, int i, int resultLimit) throws ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
        return sync.getClient().findNotes(getAuthenticationToken(), noteFilter, i, resultLimit);
    }

    public NoteListResponse findNotesMetaData(NoteStoreConnection sync, NoteFilter filter, int offset, int maxNotes) throws ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
        NoteStoreClient noteStore = (NoteStoreClient) sync.getClient();
        NotesMetadataSpec spec = new NotesMetadataSpec();

        return noteStore.findNotesMetadata(getAuthenticationToken(), filter, offset, maxNotes, spec);
    }

    public NoteCounts findNoteCounts(NoteStoreConnection noteStore, NoteFilter noteFilter, boolean withTrash) throws ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
        return noteStore.getClient().findNoteCounts(getAuthenticationToken(), noteFilter, withTrash);
    }

    public byte[] getResourceSearchText(NoteStoreConnection sync, String guid) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        String searchText = "";
        final long startTime = System.currentTimeMillis();
        NoteStoreClient noteStore = (NoteStoreClient) sync.getClient();
        String authToken = getAuthenticationToken();
        try {
            String text = noteStore.getResourceSearchText(authToken, guid);
            // Text longer than 10 MiB (10,485,760 chars) is cut to that many characters before it
            // is UTF-8 encoded. Multibyte characters can make the resulting byte array larger than
            // 10 MiB.
            final int len = text.length();
            if (len > 10 * 1024 * 1024) {
                text = text.substring(0, 10 * 1024 * 1024);
                LOGGER.warn("Search text is too big, reducing from " + len / 1024 / 1024 + " MB to about 10 MB", null);
            }
            searchText = text;
        }
        catch (ServiceException exception) {

            // return an empty string but log it and move on.
            LOGGER.info("got EDAMUserException, assuming empty string.", null);
        } catch (OutOfMemoryError ex) {
            LOGGER.error("Couldn't read search text", ex);
        }
        byte[] search;
        try {
            // The "UTF8" charset name is always present on the platform. The catch exists because
            // the String overload declares UnsupportedEncodingException.
            search = searchText.getBytes("UTF8");  // Always UTF8
        }
        catch (Exception e) {
            LOGGER.error("getResourceSearchText()::error=", e);
            return null;
        }

        final long spent = System.currentTimeMillis() - startTime;
        // The time is added to the recognition total, while the log prints mTotalResTime. So the
        // printed cumulative figure does not include this call.
        mTotalRecoTime += spent;
        LOGGER.info("getResourceSearchText(): " + spent + "ms length=" + search.length
                + " cumulativeTotal=" + mTotalResTime +"ms", null);
        return search;
    }

    public byte[] getResourceRecognition(NoteStoreConnection sync, String guid) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        NoteStoreClient noteStore = (NoteStoreClient) sync.getClient();
        final long startTime = System.currentTimeMillis();
        // If the server returns null, recognition.length in the log throws a NullPointerException.
        byte[] recognition = noteStore.getResourceRecognition(getAuthenticationToken(), guid); // will call back for authToken if needed
        final long spent = System.currentTimeMillis() - startTime;
        mTotalRecoTime += spent;
        LOGGER.info("getResourceRecognition(): " + spent + "ms length=" + recognition.length
                + " cumulativeTotal=" + mTotalResTime +"ms", null);
        return recognition;
    }

    public byte[] getResourceByHash(NoteStoreConnection sync, String noteGuid, String contentHashHex) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        NoteStoreClient noteStore = (NoteStoreClient) sync.getClient();

        final long startTime = System.currentTimeMillis();

        // The flags request resource data only; recognition and alternate data are not requested.
        // The hex hash is converted to raw bytes for the call.
        Resource2 reso = noteStore.getResource(getAuthenticationToken(), noteGuid, com.evernote.database.type.Resource.hexToBytes(contentHashHex), true, false, false); // will call back for authToken if needed

        final long spent = System.currentTimeMillis() - startTime;
        mTotalRecoTime += spent;
        LOGGER.info("#### getResourceByHash guid : " + reso.getGuid() + ",,,,,mime = "
                + reso.getMime() + ",,,, noteGuid = " + reso.getNoteGuid(), null);
        // Returns only the body bytes; the resource's metadata is logged and then discarded.
        return reso.getData().getBody();
    }

    public SearchSuggestionsResponse findSearchSuggestions(NoteStoreConnection noteStore, SearchSuggestionsQuery query, SearchSuggestionsSpec types) throws ServiceException, AuthException, ThriftException, AlreadyLinkedException {
        return noteStore.getClient().findSearchSuggestions(getAuthenticationToken(), query, types);
    }

    public void confirmEmail() throws ThriftException, ServiceException, AuthException, AlreadyLinkedException
    {
        ThriftClients.utility(mUtilityUrl, getUserAgent()).confirmEmail(getAuthenticationToken());
    }

    public void emailNote(String noteGuid, List<String> to, List<String> cc, String subject, String opt_message) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        RequestParameters parameters = new RequestParameters();
        parameters.setGuid(noteGuid);
        parameters.setToAddresses(to);
        parameters.setCcAddresses(cc);
        parameters.setSubject(subject);
        parameters.setMessage(opt_message);

        // The connection is opened here and always shut down in finally, even when emailNote
        // throws.
        NoteStoreConnection sync = null;
        try {
            sync = getSyncConnection();
            sync.getClient().emailNote(getAuthenticationToken(), parameters);
        }
        finally {
            if (sync != null) {
                sync.shutdown();
            }
        }
    }

    public int expungeNote(NoteStoreConnection sync, String guid) throws ServiceException, AuthException,
            AlreadyLinkedException, ThriftException
    {
        return sync.getClient().expungeNote(getAuthenticationToken(), guid);
    }

    public int expungeNotes(NoteStoreConnection sync, List<String> guids) throws ServiceException, AuthException,
            AlreadyLinkedException, ThriftException
    {
        return sync.getClient().expungeNotes(getAuthenticationToken(),guids);
    }

    public int expungeTag(NoteStoreConnection sync, String guid) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        return sync.getClient().expungeTag(getAuthenticationToken(), guid);
    }

    public int expungeInactiveNotes(NoteStoreConnection sync) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        return sync.getClient().expungeInactiveNotes(getAuthenticationToken());
    }

    public List<Contact2> findContacts(NoteStoreConnection sync, String opt_prefix) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        NoteStoreClient client = (NoteStoreClient) sync.getClient();
        ContactQuery contactQueryParams = new ContactQuery();
        contactQueryParams.setPrefix(opt_prefix);
        return client.findContacts(getAuthenticationToken(), contactQueryParams);
    }

    public void sendVerificationEmail() throws ThriftException, ServiceException, AuthException, AlreadyLinkedException
    {
        ThriftClients.utility(mUtilityUrl, getUserAgent()).sendVerificationEmail(getAuthenticationToken());
    }

    public void sendAppFeedback(AppFeedback feedback) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        ThriftClients.utility(mUtilityUrl, getUserAgent()).sendAppFeedback(getAuthenticationToken(), feedback);
    }

    public String shareNote(NoteStoreConnection opt_sync, String noteGuid) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        // A connection is opened and closed here only when the caller passed none. A
        // caller-supplied connection is left open for the caller to manage.
        boolean syncNull = (opt_sync == null);
        try {
            if (syncNull) {
                opt_sync = getSyncConnection();
            }
            return opt_sync.getClient().shareNote(getAuthenticationToken(), noteGuid);
        }
        finally {
            if (syncNull && opt_sync != null) {
                opt_sync.shutdown();
            }
        }
    }

    /**
     * @return the list of notebooks from the service
     *
     * NOTE: This calls directly to the server, so it should not be called on the
     * UI thread. This method does not use cached data.
     */
    public List<NoteRefStruct> listNotebooks(NoteStoreConnection sync) throws ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
        return ((NoteStoreClient) sync.getClient()).listNotebooks(getAuthenticationToken());
    }

    public NoteRefStruct getDefaultNotebook(NoteStoreConnection sync) throws ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
        return sync.getClient().getDefaultNotebook(getAuthenticationToken());
    }

    public NoteRefStruct getNotebook(NoteStoreConnection sync, String notebookId) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        return sync.getClient().getNotebook(getAuthenticationToken(), notebookId);
    }

    public NoteRefStruct createNotebook(NoteStoreConnection sync, NoteRefStruct notebook) throws ThriftException, AlreadyLinkedException, ServiceException, AuthException
    {
        return sync.getClient().createNotebook(getAuthenticationToken(), notebook);
    }

    public Tag getTag(NoteStoreConnection sync, String tagGuid) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        return sync.getClient().getTag(getAuthenticationToken(), tagGuid);
    }

    public Tag createTag(NoteStoreConnection sync, Tag tag) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        return sync.getClient().createTag(getAuthenticationToken(), tag);
    }

    public int updateTag(NoteStoreConnection sync, Tag tag) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        return sync.getClient().updateTag(getAuthenticationToken(), tag);
    }

    /**
     * get a note by guid.
     *
     * @param noteStore
     * @param noteGuid String value for the gui of the note we want.
     * @param isFullNote call if we want to load the note as well as the metadata or just the metadata
     * @param withResourcesData retrieve the resource data (can be big)
     * @param withResourcesRecognition same for Recognition
     * @param withResourcesAlternateData same for alternate data
     * @return the note
     * @throws ServiceException
     * @throws AuthException
     * @throws AlreadyLinkedException
     * @throws ThriftException
     */
    public Note getNote(NoteStoreConnection noteStore, String noteGuid, boolean isFullNote,
            boolean withResourcesData, boolean withResourcesRecognition, boolean withResourcesAlternateData)
            throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        return noteStore.getClient().getNote(getAuthenticationToken(), noteGuid, isFullNote,
                withResourcesData, withResourcesRecognition, withResourcesAlternateData);
    }

    public Note copyNote(NoteStoreConnection sync, String noteGuid, String toNotebookGuid) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        return sync.getClient().copyNote(getAuthenticationToken(), noteGuid, toNotebookGuid);
    }

    /**
     * Only create a note, never update an existing note
     */
    public Note createNote(NoteStoreConnection sync, Note note) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        final NoteStoreClient noteStore = sync.getClient();

        // The test preference pauses the calling thread before the upload. Zero or a negative
        // value skips the pause.
        long delay = AppPreferences.TestPreferences.delayUploadMs.get();
        if (delay > 0) {
            LOGGER.warn("Upload delayed through test options by " + delay, null);
            SystemClock.sleep(delay);
            LOGGER.warn("... delay finished. ", null);
        }

        return noteStore.createNote(getAuthenticationToken(), note);
    }

    public synchronized Note createNoteForCOS(Note note) throws ThriftException, AuthException, AlreadyLinkedException, ServiceException
    {
        NoteStoreConnection sync = null;
        try {
            sync = getSyncConnection();
            return sync.getClient().createNoteForCOS(getAuthenticationToken(), note);
        }
        finally {
            if (sync != null) {
                sync.shutdown();
            }
        }
    }

    public Note updateNote(NoteStoreConnection sync, Note note) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        final NoteStoreClient noteStore = sync.getClient();

        long delay = AppPreferences.TestPreferences.delayUploadMs.get();
        if (delay > 0) {
            LOGGER.warn("Upload delayed through test options by " + delay, null);
            SystemClock.sleep(delay);
            LOGGER.warn("... delay finished. ", null);
        }

        return noteStore.updateNote(getAuthenticationToken(), note);
    }

    /**
     * Marks the note as inactive and deleted and uploads it.
     */
    @Deprecated
    public int deleteNote(NoteStoreConnection sync, String noteGuid) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        // Reads the note's metadata only, with no content and no resources. It then marks the note
        // inactive with a deletion time in epoch milliseconds and saves it through updateNote,
        // which also applies the upload delay. The return value is the new update sequence number.
        Note note = sync.getClient().getNote(getAuthenticationToken(), noteGuid, false, false, false, false);
        note.setActive(false);
        note.setDeleted(new Date().getTime());
        return updateNote(sync, note).getUpdateSequenceNum();
    }

    public synchronized Note addResourceToNote(Resource2 resource) throws Exception
    {
        UtilityClient client = ThriftClients.utility(mUtilityUrl, getUserAgent());
        return client.addResource(getAuthenticationToken(), resource);
    }

    public NoteUpdateResult updateNoteIfUsnMatches(NoteStoreConnection sync, Note note) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        final NoteStoreClient noteStore = sync.getClient();

        long delay = AppPreferences.TestPreferences.delayUploadMs.get();
        if (delay > 0) {
            LOGGER.warn("Upload delayed through test options by " + delay, null);
            SystemClock.sleep(delay);
            LOGGER.warn("... delay finished. ", null);
        }

        return noteStore.updateNoteIfUsnMatches(getAuthenticationToken(), note);
    }

    public synchronized NoteUpdateResult updateRteNoteIfUsnMatches(Note note, RteUpdateOptions opts) throws Exception
    {
        UtilityClient util = ThriftClients.utility(mUtilityUrl, getUserAgent());
        return util.updateRteNoteIfUsnMatches(getAuthenticationToken(), note, opts);
    }

    public synchronized void associateOpenIdWithUser(TokenRequest request) throws ThriftException, AuthException, AlreadyLinkedException, ServiceException
    {
        ThriftClients.utility(mUtilityUrl, getUserAgent()).associateOpenId(getAuthenticationToken(), request);
    }

    public synchronized void dissociateOpenIdFromUser(TokenRequest request) throws ThriftException, AuthException, AlreadyLinkedException, ServiceException
    {
        ThriftClients.utility(mUtilityUrl, getUserAgent()).dissociateOpenId(getAuthenticationToken(), request);
    }

    public List<PromotionStatus> getPromotionStatus(List<String> promotionIds) throws ThriftException, AuthException, AlreadyLinkedException, ServiceException
    {
        return ThriftClients.utility(mUtilityUrl, getUserAgent()).getPromotionStatus(getAuthenticationToken(), promotionIds);
    }

    public synchronized List<PromotionStatus> promotionsShown(List<String> promoIds) throws ThriftException, AuthException, AlreadyLinkedException, ServiceException
    {
        return ThriftClients.utility(mUtilityUrl, getUserAgent()).promotionsShown(getAuthenticationToken(), promoIds);
    }

    public void importNotesFromEnex(String notebookGuid, String enexFilePath, boolean createNotebooks, boolean createResources, boolean createTagsAsContext) throws ThriftException, ServiceException, AuthException, AlreadyLinkedException
    {
        ThriftClients.utility(mUtilityUrl, getUserAgent()).importNotesFromEnex(getAuthenticationToken(), notebookGuid, enexFilePath, createNotebooks, createResources, createTagsAsContext);
    }

    /**
     * These URL builders assume mWebPrefixUrl ends with "/". Nothing is added between the prefix
     * and the path, and a null prefix is written as the text "null".
     */
    public String getNoteContentUrl(String noteGuid)
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(mWebPrefixUrl).append("note/").append(noteGuid).append("?render=enml");
        return sb.toString();
    }

    public void readNoteContent(String noteGuid, OutputStream os) throws IOException, ServiceException, AuthException, ThriftException, AlreadyLinkedException {
        readResource(getNoteContentUrl(noteGuid), os);
    }

    public String getNoteResourceURL(String resourceGuid)
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(mWebPrefixUrl).append("res/").append(resourceGuid);
        return sb.toString();
    }

    /**
     * Only this download adds to mTotalResTime. The thumbnail and alternate-data downloads do not.
     */
    public void readResourceData(String resourceGuid, OutputStream os) throws IOException, ServiceException, AuthException, ThriftException, AlreadyLinkedException {
        final long startTime = System.currentTimeMillis();

        readResource(getNoteResourceURL(resourceGuid), os);

        final long spent = System.currentTimeMillis() - startTime;
        mTotalResTime += spent;
        LOGGER.info("getResourceData(): " + spent + "ms total=" + mTotalResTime +"ms", null);
    }

    public String getNoteResourceAltURL(String resourceGuid)
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(mWebPrefixUrl).append("res/").append(resourceGuid).append("?alt=1");
        return sb.toString();
    }

    public byte[] getSnippetThumbnail(String guid, int heightInPixels) throws IOException, ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        readResource(getSnippetThumbnailJpgURL(guid, heightInPixels), os);
        return os.toByteArray();
    }

    /**
     * Produces prefix + "thm/note/<guid>.jpg?size=<height>"; height is passed through without any
     * range check.
     */
    public String getSnippetThumbnailJpgURL(String guid, int height)
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(mWebPrefixUrl).append("thm/note/").append(guid).append(".jpg?size=").append(height);
        return sb.toString();
    }

    public String getSnippetResourceThumbnailURL(String resourceGuid, int heightInPixels, boolean transparent)
    {
        String url;
        if (transparent) {
            url = mWebPrefixUrl + "thm/res/" + resourceGuid + "?size=" + heightInPixels + "&alpha=true";
        }
        else {
            url = mWebPrefixUrl + "thm/res/" + resourceGuid + "?size=" + heightInPixels;
        }
        return url;
    }

    public byte[] getSnippetResourceThumbnail(String resourceGuid, int heightInPixels, boolean transparent) throws IOException, ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();

        readResource(getSnippetResourceThumbnailURL(resourceGuid, heightInPixels, transparent), os);

        return os.toByteArray();
    }

    public void readResourceAltData(String resourceGuid, OutputStream os) throws IOException, ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
        readResource(getNoteResourceAltURL(resourceGuid), os);
    }

    /**
     * Downloads urlStr with the session's auth token into os and returns the byte count of the
     * last attempt. A connection reset is retried, up to three attempts in total, while no byte of
     * the body has reached os yet, and each retry rebuilds the request so it gets a fresh token.
     * Any other failure becomes a TransportException at once.
     */
    public long readResource(String urlStr, OutputStream os) throws IOException, ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
        long totalLen = 0;
        int pass = 0;
        ResponseBody entity = null;

        boolean trying = true;
        while (trying) {
            // Cleared on every pass, so the loop ends unless the connection-reset branch sets it
            // again.
            trying = false; // only repeat if needed
            final long startTime = System.nanoTime();
            Request.Builder getRequest = RequestBuilders.forUrl(urlStr, getAuthenticationToken());
            // Reset on each pass so the count returned, and the count logged on failure, cover
            // only the current attempt.
            totalLen = 0;
            entity = null;
            final long[] written = {0};
            // These headers ask servers and proxies not to serve a cached or 304 reply. The "x"
            // validators match no real ETag or date, so the body is always sent in full.
            getRequest.addHeader("Cache-Control", "no-cache, no-store, max-age=0");
            getRequest.addHeader("If-None-Match", "x");
            getRequest.addHeader("If-Modified-Since", "x");
            try {
                // Execute the request
                Response response = AppComponents.httpClient().newCall(getRequest.build()).execute();

                entity = response.body();
                // A non-2xx status goes to the catch below as an Exception. It is rethrown as a
                // TransportException unless it is judged a connection reset.
                if (!response.isSuccessful()) {
                    throw new TransportException("HTTP Response code: " + response.code());
                }
                if (entity != null) {
                    Sink countingSink = new ForwardingSink(Okio.sink(os)) {
                        @Override
                        public void write(Buffer source, long byteCount) throws IOException {
                            written[0] += byteCount;
                            super.write(source, byteCount);
                        }
                    };
                    BufferedSink bufferedOutputStream = Okio.buffer(countingSink);
                    totalLen = bufferedOutputStream.writeAll(entity.source());
                    // Flushing only moves the buffered bytes into os; the caller's stream is left
                    // open.
                    bufferedOutputStream.flush();
                    LOGGER.debug("HTTP Response in " + (System.nanoTime() - startTime) / 1000000L + "ms, totallen=" + totalLen, null);
                } else {

                    throw new TransportException("Empty response body responseCode=" + response.code());
                }
            }
            catch (Exception e) {
                LOGGER.error("Exception getting entity for " + urlStr + "::" + (System.nanoTime() - startTime) / 1000000L + "ms, total Read: " + totalLen + "::error=", e);
                // Only a connection reset is retried. Any other IOException is replaced by a
                // TransportException built from the code 3, and its cause is dropped.
                if (!HttpClientFactory.isConnectionReset(e)) {
                    if (e instanceof IOException) {
                        throw new TransportException(3);
                    }
                    throw new TransportException(e);
                }
                else { // connection reset?
                    pass++;
                    // With pass starting at 0, the third reset gives pass == 3 and the loop fails.
                    // That makes three attempts in all.
                    // Bytes already in os cannot be taken back, so a reset after some reached it
                    // fails rather than appending a second copy of the body.
                    if (pass > 2 || written[0] > 0) { // retry twice before failing
                        LOGGER.error("connection ended abruptly, but max retries", null);
                        throw new TransportException(e);
                    }
                    LOGGER.error("connection ended abruptly, retry", null);
                    trying = true;  // repeat
                }
            }
            finally {
                // Runs on every pass, including those that are retried, so a failed attempt's body
                // is closed before the next request.
                IoUtils.closeQuietly(entity);
            }
        }
        return totalLen;
    }

    public SyncState getSyncState(NoteStoreConnection sync) throws ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
        return sync.getClient().getSyncState(getAuthenticationToken());
    }

    public SyncState getSyncStateWithMetrics(NoteStoreConnection sync, SessionInfo sessionMetrics)
            throws ServiceException, AuthException, ThriftException, AlreadyLinkedException
    {
        return sync.getClient().getSyncStateWithMetrics(getAuthenticationToken(), sessionMetrics);
    }

    public void stopSharingNote(NoteStoreConnection sync, String noteGuid) throws ServiceException, AuthException, AlreadyLinkedException, ThriftException
    {
        sync.getClient().stopSharingNote(getAuthenticationToken(), noteGuid);
    }

    /**
     * Each call returns a new connection. The caller owns it and must call shutdown(). If the
     * temp-file lookup fails, the connection is built with a null file.
     */
    public NoteStoreConnection getSyncConnection() throws ServiceException, AuthException, ThriftException
    {
        File tempFile = null;
        try {
            tempFile = new File((AppComponents.file().getPath()));
        }
        catch (Exception e) {
            LOGGER.error("getSyncConnection", e);
        }

        return new NoteStoreConnection(ThriftClients.noteStore(mNoteStoreUrl, tempFile));
    }

    /**
     * just like the method above, but the note store is created from the
     * given Url.
     */
    public NoteStoreConnection getSingleNoteSyncConnection(String linkedNoteStoreUrl) throws ServiceException, AuthException, ThriftException
    {
        File tempFile = null;
        try {

            tempFile = new File((AppComponents.file().getPath()));
        }
        catch (Exception e) {
            LOGGER.error("getSyncConnection", e);
        }

        return new NoteStoreConnection(ThriftClients.noteStore(linkedNoteStoreUrl, tempFile));
    }

    public String getShardBase()
    {
        return mWebPrefixUrl;
    }

    /**
     * The base class has no link info and always returns null.
     */
    public LinkedNotebookInfo getLinkInfo(LinkedNotebook linkedNotebook) throws ServiceException, ThriftException, AuthException, AlreadyLinkedException
    {
        return null;
    }

    public String getServiceUrl()
    {
        return mServiceUrl;
    }

    public String getPrefixUrl()
    {
        return mWebPrefixUrl;
    }

    public String getUserStoreUrl()
    {
        return mUserStoreUrl;
    }

    public void setRelatedContentSourceActivated(String source, boolean activated) throws
            AuthException,
            AlreadyLinkedException,
            ServiceException,
            ThriftException
    {
        ThriftClients.utility(mUtilityUrl, getUserAgent()).setRelatedContentSourceActivated(
                getAuthenticationToken(), source, activated);
    }

    public List<RelatedContentSourcePreference> getRelatedContentSourcePreferences() throws
            AuthException,
            AlreadyLinkedException,
            ServiceException,
            ThriftException
    {
        return ThriftClients.utility(mUtilityUrl, getUserAgent()).getRelatedContentSourcePreferences(
                getAuthenticationToken());
    }


    public Workspace createWorkspace(Workspace workspace) throws ThriftException, ServiceException, AuthException, AlreadyLinkedException
    {
        return ThriftClients.utility(mUtilityUrl, getUserAgent()).createWorkspace(getAuthenticationToken(), workspace);
    }


    public Workspace updateWorkspace(Workspace workspace) throws ThriftException, ServiceException, AuthException, AlreadyLinkedException
    {
        return ThriftClients.utility(mUtilityUrl, getUserAgent()).updateWorkspace(getAuthenticationToken(), workspace);
    }

    public void sendUpsellEmail() throws ThriftException, ServiceException, AuthException, AlreadyLinkedException
    {
        MarketingEmailRequest emailRequest = new MarketingEmailRequest();
        emailRequest.setMarketingEmailType(MarketingEmailType.DESKTOP_UPSELL);
        ThriftClients.utility(mUtilityUrl, getUserAgent()).sendMarketingEmail(getAuthenticationToken(), emailRequest);
    }

    public void leaveWorkspace(String workspaceGuid) throws ThriftException, ServiceException, AuthException, AlreadyLinkedException
    {
        ThriftClients.utility(mUtilityUrl, getUserAgent()).leaveWorkspace(getAuthenticationToken(), workspaceGuid);
    }

    public long getUserCardScanningEndDate() throws AuthException, AlreadyLinkedException, ServiceException, ThriftException
    {
        return ThriftClients.utility(mUtilityUrl, getUserAgent()).getUserCardScanningEndDate(getAuthenticationToken());
    }

    public void fileSupportTicket(ReportRequest reportRequest) throws ThriftException, ServiceException, AuthException, AlreadyLinkedException
    {
        ThriftClients.utility(mUtilityUrl, getUserAgent()).fileSupportTicket(getAuthenticationToken(), reportRequest);
    }

    public OAuthCredential setOAuthCredential(OAuthCredential credential) throws AlreadyLinkedException, AuthException, ServiceException, ThriftException
    {
        return ThriftClients.utility(mUtilityUrl, getUserAgent()).setOAuthCredential(getAuthenticationToken(), credential);
    }

    public OAuthCredential getOAuthCredential(short type) throws AuthException, AlreadyLinkedException, ServiceException, ThriftException
    {
        return ThriftClients.utility(mUtilityUrl, getUserAgent()).getOAuthCredential(getAuthenticationToken(), type);
    }

    public void deleteOAuthCredential(short type) throws AuthException, AlreadyLinkedException, ServiceException, ThriftException
    {
        ThriftClients.utility(mUtilityUrl, getUserAgent()).deleteOAuthCredential(getAuthenticationToken(), type);
    }

    public OAuthCredential getScopedGoogleOAuthCredential(String scopeToRequest) throws AuthException, AlreadyLinkedException, ServiceException, ThriftException
    {
        return ThriftClients.utility(mUtilityUrl, getUserAgent()).getScopedGoogleOAuthCredential(getAuthenticationToken(), scopeToRequest);
    }

    public void setUserFullName(String fullName) throws AuthException, AlreadyLinkedException, ServiceException, ThriftException
    {
        ThriftClients.utility(mUtilityUrl, getUserAgent()).setUserFullName(getAuthenticationToken(), fullName);
    }

    public void setUserProfilePhoto(byte[] photo) throws AuthException, AlreadyLinkedException, ServiceException, ThriftException
    {
        ThriftClients.utility(mUtilityUrl, getUserAgent()).setUserProfilePhoto(getAuthenticationToken(), photo);
    }

    public void moveNotebookToAccount(String notebookGuid) throws ThriftException, ServiceException, AuthException, AlreadyLinkedException
    {
        final String authenticationToken = getAuthenticationToken();
        ThriftClients.utility(mUtilityUrl, getUserAgent()).moveNotebookToAccount(authenticationToken, notebookGuid);
    }

    public List<FeatureAvailability> areFeaturesEnabled(@NonNull List<Feature> features) throws ThriftException, ServiceException, AlreadyLinkedException, AuthException
    {
        final String authenticationToken = getAuthenticationToken();
        return ThriftClients.utility(mUtilityUrl, getUserAgent()).checkFeatures(authenticationToken, features);
    }

    public boolean isFeatureEnabled(@NonNull Feature feature) throws ThriftException, ServiceException, AlreadyLinkedException, AuthException
    {
        // Reads only the first entry of the result. This assumes the server returns exactly one
        // availability for the single feature requested; an empty list throws.
        return areFeaturesEnabled(Collections.singletonList(feature)).get(0).isIsAvailable();
    }

    public String getUserAgent()
    {
        return mUserAgent;
    }

    public <T> T callNoteStore(ClientInvoker<NoteStoreIface, String, T> client) throws Exception
    {
        return callNoteStore(client, getAuthenticationToken());
    }

    /**
     * Each call opens a connection, uses it for this one invocation and shuts it down in finally,
     * even when the invocation throws.
     */
    public <T> T callNoteStore(ClientInvoker<NoteStoreIface, String, T> client, String authenticationToken) throws Exception
    {
        NoteStoreConnection sync = null;
        try {
            sync = getSyncConnection();
            NoteStoreIface noteStore = (NoteStoreIface) sync.getClient();
            return client.invoke(noteStore, authenticationToken);
        }
        finally {
            if (sync != null) {
                sync.shutdown();
            }
        }
    }

    public <T> T callUtility(ClientInvoker<Object, String, T> client) throws Exception
    {
        return callUtility(client, getAuthenticationToken());
    }

    /**
     * A new utility client is created for every call, built from the URL current at that moment.
     */
    public <T> T callUtility(ClientInvoker<Object, String, T> client, String authenticationToken) throws Exception
    {
        return client.invoke(ThriftClients.utility(mUtilityUrl, getUserAgent()), authenticationToken);
    }

    /**
     * Asks the server config only for the GA key. If the JSON lacks the key or it is not a
     * boolean, fallback is returned. A response that is not valid JSON throws JSONException.
     */
    public boolean isWriteEventsToGoogleAnalyticsEnabled(boolean fallback) throws ThriftException, ServiceException, AuthException, AlreadyLinkedException, JSONException
    {
        final UtilityClient client = ThriftClients.utility(mUtilityUrl, getUserAgent());
        ConfigKeys keys = new ConfigKeys();
        keys.addToKeys(WRITE_GA_EVENTS);
        String values = client.getConfigValues(getAuthenticationToken(), keys);
        return new JSONObject(values).optBoolean(WRITE_GA_EVENTS, fallback);
    }

    /**
     * Synchronized on this object, not on mUserStoreLock, so it only serializes with the other
     * synchronized methods of this class.
     */
    public synchronized Note createNote(Note note, NoteCreateOptions options) throws ThriftException, AuthException, AlreadyLinkedException, ServiceException
    {
        return ThriftClients.utility(mUtilityUrl, getUserAgent()).createNote(getAuthenticationToken(), note, options);
    }

}
