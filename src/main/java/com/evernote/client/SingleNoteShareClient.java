/*
 * Finds and caches where notes and attachments shared with an account live, and shares, unshares,
 * downloads and syncs those notes against their note store. create returns a network-backed client
 * for a valid account and otherwise one shared no-op instance, whose methods log a warning and
 * return null, false or an empty list. The network client answers location questions from local
 * SQLite tables and the co-space stores and keeps the answers in per-instance maps. For each
 * remote call it opens a sync connection from a per-note session and shuts it down in a finally
 * block. refreshSharedNote chains getNoteShareInfo into downloadSharedNote, which picks a business
 * or single-note session and passes control to syncSharedNote to fetch, compare, restrict and
 * persist the note.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import query.StringConverter;
import ai.ShardUrls;
import app.auth.Contact2;
import app.auth.Note;
import app.auth.NotePrivilege;
import app.auth.NoteRestrictions;
import types.NoteShare;
import app.auth.NotebookRestrictions;
import app.velvitra.VelviTraNoteStore;
import app.velvitra.VelviTraStore;
import app.model3.StorageType;
import app.space.LinkUtils;
import notestore.NoteDetails;
import notestore.NoteDetailsRequest;
import notestore.NoteShares;
import notestore.NoteStoreClient;
import notestore.SharedNoteSpec;
import app.util2.Utils;
import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ErrorCode;
import errors.ServiceException;
import logging.Logger2;
import com.evernote.client.NoteSyncHelper;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.provider.ProviderQueries;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.PreferenceHelper;
import note.editing.EditSessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Both concrete implementations are private, so callers can obtain an instance only through
 * create.
 */
public abstract class SingleNoteShareClient {

    /**
     * The no-op client writes a warning here on every call, and the network client logs query and
     * fetch failures here.
     */
    protected static final Logger2 LOG = new Logger2(SingleNoteShareClient.class.getSimpleName(), null);

    /**
     * Stateless fallback that create shares across every invalid account. Each method logs a
     * warning and never throws. It returns null, false or an empty list, so callers of the
     * nullable methods must handle null results.
     */
    private static final SingleNoteShareClient NO_OP = new SingleNoteShareClient() {
        @Override
        public String getSpaceNoteStoreUrl(String noteGuid) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public String getShardNoteStoreUrl(String noteGuid) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public LinkUtils.NoteLocator getNoteShareInfo(String noteGuid) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public String getAttachmentNoteStoreUrl(String attachmentGuid) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public PublicNoteUrl getPublicNoteUrl(String noteGuid) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public String getPublicNoteLink(String noteGuid) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public NoteShares getSharedNote(String noteGuid) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public boolean isNoteAccessDenied(Exception ex) {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        // Returns an empty list instead of null to keep the NonNull contract that the abstract
        // method declares.
        @Override
        @NonNull
        public List<NoteShare> shareNote(String noteGuid, Set<Contact2> recipients, NotePrivilege privilegeLevel) {
            LOG.warn("Called on no-op single note share client", null);
            return Collections.emptyList();
        }

        @Override
        @NonNull
        public List<NoteShare> shareNoteToThread(String noteGuid, Set<Contact2> recipients, NotePrivilege privilegeLevel, long threadId) {
            LOG.warn("Called on no-op single note share client", null);
            return Collections.emptyList();
        }

        @Override
        public void unshareNote(String noteGuid) {
            LOG.warn("Called on no-op single note share client", null);
        }

        @Override
        public void downloadSharedNote(LinkUtils.NoteLocator noteLocator, boolean deleteEnml) {
            LOG.warn("Called on no-op single note share client", null);
        }

        @Override
        public boolean syncSharedNote(String noteGuid, BaseSession session, boolean isPublic, boolean deleteEnml, boolean removeIfNotFound) {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        @Override
        public boolean handlePublicNoteUri(Uri key) {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        @Override
        public boolean refreshSharedNote(String noteGuid, boolean deleteEnml) {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        @Override
        public NoteDetails getNoteDetails(NoteDetailsRequest request) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }
    };

    /**
     * Validity is checked only here, and the network client never checks it again. Each call for a
     * valid account builds a new client, so its caches start empty.
     */
    public static SingleNoteShareClient create(@NonNull BaseAccount account) {
        if (account.isValid()) {
            return new NetworkSingleNoteShareClient(account);
        } else {
            return NO_OP;
        }
    }

    /**
     * Find the notestore url associated with the space of this noteGuid.
     * A note that doesn't belong to a space returns null.
     *
     * @return the noteStore url or null if one is not found
     */
    public abstract String getSpaceNoteStoreUrl(String noteGuid) throws Exception;

    /**
     * Find the notestore url associated with the specified note.  If there is no
     * notestore url associated with this note, we return null.
     *
     * @return the noteStore url or null if one is not found
     */
    public abstract String getShardNoteStoreUrl(String noteGuid) throws Exception;

    /**
     * Get the share info for this note or attachment.
     *
     * @param guid The guid of the note or attachment
     * @return The share info or null if the note isn't shared
     */
    public abstract LinkUtils.NoteLocator getNoteShareInfo(String guid) throws Exception;

    /**
     * Get the notestore for the attachment. Attachments can come from many different shards.
     *
     * @param attachmentGuid the attachment guid
     *
     * @return the noteStore url.  Null if not found
     */
    public abstract String getAttachmentNoteStoreUrl(String attachmentGuid) throws Exception;

    /**
     * Find the public URL for a note.
     *
     * @param noteGuid the GUID of the note to find
     * @return The {@link PublicNoteUrl} or null if the note isn't published
     */
    public abstract PublicNoteUrl getPublicNoteUrl(String noteGuid) throws Exception;

    /**
     * Find the public link for a note.
     *
     * @param noteGuid the GUID of the note to find
     * @return The public link or null if the note isn't published
     */
    public abstract String getPublicNoteLink(String noteGuid) throws Exception;

    /**
     * Returns the share info for the given note guid.
     *
     * @param noteGuid the note guid
     * @see #getNoteDetails(NoteDetailsRequest)
     */
    public abstract NoteShares getSharedNote(String noteGuid) throws Exception;

    /**
     * The note's share relationships (members and pending invitations), as the note store returns
     * them with its shares.
     */
    public NoteShares getShareRelationships(String noteGuid) throws Exception {
        // The network client does not override this method, so here it makes exactly the same
        // getNoteShares round trip as getSharedNote and returns the same result.
        return getSharedNote(noteGuid);
    }

    /**
     * Decides whether a failed note store call means the account has lost access to the note.
     * downloadSharedNote and syncSharedNote use the answer to decide whether the local copy may be
     * expunged.
     */
    public abstract boolean isNoteAccessDenied(Exception e);

    /**
     * Share the note with the given recipients.
     *
     * @param noteGuid the note guid
     * @param recipients the recipients of the note
     * @param privilegeLevel the privilege level
     * @return the share info
     */
    @NonNull
    public abstract List<NoteShare> shareNote(String noteGuid, Set<Contact2> recipients,
            NotePrivilege privilegeLevel) throws Exception;

    /**
     * Share the note with the given recipients, or with the given thread.
     *
     * @param noteGuid the note guid
     * @param recipients the recipients of the note
     * @param privilegeLevel the privilege level
     * @return the share info
     */
    @NonNull
    public abstract List<NoteShare> shareNoteToThread(String noteGuid, Set<Contact2> recipients,
            NotePrivilege privilegeLevel, long threadId) throws Exception;

    /**
     * Stop sharing the note with the entire recipient list.
     * @param noteGuid the note guid
     */
    public abstract void unshareNote(String noteGuid) throws Exception;

    /**
     * Trigger a download of the main note data
     * We call this method to ensure we have the most
     * recent data for the note
     * @param noteLocator the share info to make calls against
     */
    public abstract void downloadSharedNote(LinkUtils.NoteLocator noteLocator, boolean deleteEnml)
            throws Exception;

    /**
     * Fetches one note through the given session and persists it with the restrictions that apply.
     * isPublic selects the public restriction set, deleteEnml clears the stored ENML afterwards,
     * and removeIfNotFound allows an access-denied failure to expunge the local note.
     */
    public abstract boolean syncSharedNote(String noteGuid, BaseSession session, boolean isPublic,
            boolean deleteEnml, boolean removeIfNotFound) throws Exception;

    /**
     * We will store the public note link in the note attributes map data table.
     * This helps us keep track of what notes exist as public notes.
     **/
    public abstract boolean handlePublicNoteUri(Uri noteKey) throws Exception;

    /**
     * Method used to check for updated note content
     * @return true if share info for the note was found
     */
    public abstract boolean refreshSharedNote(String noteGuid, boolean deleteENML) throws Exception;


    /**
     * Get more information about a note including where it belongs.
     * @param request has note guid and other meta data about the note.
     * @return NoteDetails for given request
     */
    public abstract NoteDetails getNoteDetails(NoteDetailsRequest request) throws Exception;


    /**
     * Network-backed client tied to one account. Its three maps keep lookups for the whole life of
     * the instance and are never invalidated, so a value found once is reused until create builds
     * a new client.
     */
    private static final class NetworkSingleNoteShareClient extends SingleNoteShareClient {

        private final BaseAccount account;
        /**
         * Guid to note store URL, filled by the space, shard and attachment lookups. A key that is
         * present counts as cached even when the value stored for it is null.
         */
        private final Map<String, String> noteStoreUrls;
        /**
         * Guid to share locator. getNoteShareInfo fills it from whichever of its three table
         * lookups matches first.
         */
        private final Map<String, LinkUtils.NoteLocator> shareInfos;
        /**
         * Guid to public link. getPublicNoteLink fills it after a database hit, and
         * handlePublicNoteUri fills it after inserting a new link.
         */
        private final Map<String, String> publicNoteLinks;

        public NetworkSingleNoteShareClient(@NonNull BaseAccount account) {
            this.account = account;
            noteStoreUrls = new HashMap<>();
            publicNoteLinks = new HashMap<>();
            shareInfos = new HashMap<>();
        }

        /**
         * Throws NetworkUnavailableException before asking for a session when the device reports
         * no network, so callers get that specific exception instead of a connection error.
         * Otherwise it returns the session that getSession2 builds from the account info.
         */
        private EvernoteSession getUserStore() throws Exception {
            if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                throw new DisplayUtils.NetworkUnavailableException("network not reachable");
            }

            return EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo());
        }

        /**
         * Chooses the session that matches the shareSession level of the account's permissions on
         * this note. Every caller treats a null result as no permission and returns early without
         * contacting the server.
         */
        private BaseSession getSessionForNote(String noteGuid) throws Exception {
            return NotePermissionHelper.getSessionForLevel(
                    NotePermissionHelper.getPermissions2(account, noteGuid).shareSession, noteGuid, account);
        }

        @Override
        public String getSpaceNoteStoreUrl(String noteGuid) throws Exception {
            // noteStoreUrls is shared by space, shard and attachment lookups and is
            // keyed only by guid. A URL cached by one of these methods is returned by the others
            // for the same guid.
            if (noteStoreUrls.containsKey(noteGuid)) {
                return noteStoreUrls.get(noteGuid);
            }

            // Reads only local co-space tables. The owner filter excludes spaces the account owns,
            // so notes in the account's own spaces give null here.
            final SQLiteDatabase db = account.getDatabase().getReadableDatabase();
            Cursor cursor = null;
            // check the space notes
            try {
                cursor = db.rawQuery("SELECT co_space.shardId FROM co_space " +
                        "JOIN co_space_note ON co_space.guid=co_space_note.space_id " +
                        "WHERE co_space_note.guid=? " +
                        "AND co_space.owner_user_id!=?;", new String[]{noteGuid, String.valueOf(account.getUserId())});

                if (cursor != null && cursor.moveToFirst()) {
                    String shardId = cursor.getString(0);
                    // Example: a shardId of s5 gives ShardUrls.baseUrl() followed by
                    // /shard/s5/notestore, which is cached for the note guid.
                    String url = ShardUrls.baseUrl() + "/shard/" + shardId + "/notestore";
                    noteStoreUrls.put(noteGuid, url);
                    return url;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Misses are not cached, so a guid outside any foreign space queries the database
            // again on every call.
            return null;
        }

        @Override
        public String getShardNoteStoreUrl(String noteGuid) throws Exception {
            if (noteStoreUrls.containsKey(noteGuid)) {
                return noteStoreUrls.get(noteGuid);
            }

            // The co-space store is looked up by the space id of the note. An absent result
            // becomes "" and falls through to null.
            String velviTraSpaceId = new VelviTraNoteStore().getSpaceIdByNote(noteGuid).blockingFirst("");
            // blockingFirst holds the calling thread until each store emits a value or completes.
            // The shard lookup runs only when a space id came back.
            String velviTraShardId = TextUtils.isEmpty(velviTraSpaceId) ? ""
                    : new VelviTraStore().getShardIdBySpaceId(velviTraSpaceId).blockingFirst("");
            if (!TextUtils.isEmpty(velviTraShardId)) {
                // The URL is built the same way as in getSpaceNoteStoreUrl and stored in the same
                // shared map.
                String url = ShardUrls.baseUrl() + "/shard/" + velviTraShardId + "/notestore";
                noteStoreUrls.put(noteGuid, url);
                return url;
            }

            // A miss here is not cached either, so both co-space stores are queried again on the
            // next call.
            return null;
        }

        @Override
        public LinkUtils.NoteLocator getNoteShareInfo(String guid) throws Exception {
            // This check runs before the cache, so a guid that is no longer a shared note returns
            // null even when a locator for it was cached earlier.
            if (!account.getNoteHelper().isSharedNote(guid)) {
                return null;
            }

            if (shareInfos.containsKey(guid)) {
                return shareInfos.get(guid);
            }

            // Three sources are tried in order and the first hit is cached: the message attachment
            // row, then the note row's unjoined notebook shard, then a foreign co-space. Each
            // cursor is closed in its own finally before the next query reuses the variable.
            final SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            Cursor cursor = null;
            // check the share notes
            try {
                cursor = db.query("message_attachments", new String[] {"shard_id", "note_store_url", "user_id"},
                                  "guid=?", new String[] {guid}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The shard, note store URL and user id all come from the attachment row. The
                    // two later branches use the account's own user id.
                    LinkUtils.NoteLocator info = new LinkUtils.NoteLocator(guid, cursor.getString(0), cursor.getString(1),
                                                           cursor.getInt(2));
                    shareInfos.put(guid, info);
                    return info;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            try {
                // The note row counts only when note_restrictions is non-zero and
                // unjoined_nb_shard is set. syncSharedNote writes that column when it derives
                // restrictions from the note's notebook over a non-public session.
                cursor = db.query("notes", new String[]{"unjoined_nb_shard"},
                        "guid=? AND note_restrictions <> ?",
                        new String[]{guid, Integer.toString(0)}, null, null, null);
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    // The URL is built from the account's service URL, not from
                    // ShardUrls.baseUrl(). appendPath encodes the shard id as one path segment, so
                    // a service URL ending in /base with shard s5 gives a URL ending in
                    // /base/shard/s5/notestore.
                    final Uri noteShard = Uri.parse(account.getInfo().getServiceUrl())
                            .buildUpon()
                            .appendPath("shard")
                            .appendPath(cursor.getString(0))
                            .appendPath("notestore")
                            .build();

                    LinkUtils.NoteLocator info = new LinkUtils.NoteLocator(guid, cursor.getString(0), noteShard.toString(),
                            account.getUserId());
                    shareInfos.put(guid, info);
                    return info;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            try {
                // Same foreign co-space query as getSpaceNoteStoreUrl, but the result becomes a
                // full locator stored in shareInfos instead of a bare URL in noteStoreUrls.
                cursor = db.rawQuery("SELECT co_space.shardId FROM co_space " +
                        "JOIN co_space_note ON co_space.guid=co_space_note.space_id " +
                        "WHERE co_space_note.guid=? " +
                        "AND co_space.owner_user_id!=?;", new String[]{guid, String.valueOf(account.getUserId())});
                if (cursor != null && cursor.moveToFirst()) {
                    final Uri noteShard = Uri.parse(account.getInfo().getServiceUrl())
                            .buildUpon()
                            .appendPath("shard")
                            .appendPath(cursor.getString(0))
                            .appendPath("notestore")
                            .build();

                    LinkUtils.NoteLocator info = new LinkUtils.NoteLocator(guid, cursor.getString(0), noteShard.toString(),
                            account.getUserId());
                    shareInfos.put(guid, info);
                    return info;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Null is not cached, so a shared note with no known location is looked up in all
            // three sources on every call.
            return null;
        }

        /***
         * This will get the shard for the attachment from the message_attachments table.
         * @param attachmentGuid the attachment guid
         *
         * @return the shard notestore_url
         */
        @Override
        public String getAttachmentNoteStoreUrl(String attachmentGuid) throws Exception {
            // Attachment guids share noteStoreUrls with note guids. The stored note_store_url is
            // returned as it is, and no URL is built from a shard.
            if (noteStoreUrls.containsKey(attachmentGuid)) {
                return noteStoreUrls.get(attachmentGuid);
            }

            final SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query("message_attachments", new String[]{"note_store_url"},
                        "guid=?", new String[]{attachmentGuid}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // A null column value is cached as well, and later calls then return that null
                    // from the map without querying.
                    String url = cursor.getString(0);
                    noteStoreUrls.put(attachmentGuid, url);
                    return url;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return null;
        }

        @Override
        public PublicNoteUrl getPublicNoteUrl(String noteGuid) throws Exception {
            String link = getPublicNoteLink(noteGuid);
            // An empty or missing link gives null. Any other stored link is parsed into a Uri and
            // passed to PublicNoteUrl.get.
            return TextUtils.isEmpty(link) ? null : PublicNoteUrl.get(Uri.parse(link));
        }

        @Override
        public String getPublicNoteLink(String noteGuid) throws Exception {
            // This cache check uses a map kept apart from the note store URL lookups.
            if (publicNoteLinks.containsKey(noteGuid)) {
                return publicNoteLinks.get(noteGuid);
            }

            final SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            Cursor cursor = null;
            try {
                // Public links are stored as attribute rows keyed PUBLIC_SHARED_NOTE, which is the
                // same row shape that handlePublicNoteUri inserts.
                cursor = db.query("note_attribs_map_data", new String[]{"value"},
                                  "guid=? AND key=?",
                                  new String[]{noteGuid, "PUBLIC_SHARED_NOTE"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String uri = cursor.getString(0);
                    publicNoteLinks.put(noteGuid, uri);
                    return uri;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Misses are not cached, so a link stored later is found on the next lookup.
            return null;
        }

        @Override
        public NoteShares getSharedNote(String noteGuid) throws Exception {
            // A null session means the account has no usable share session for the note. This is
            // reported as null, not as an exception.
            final BaseSession session = getSessionForNote(noteGuid);
            if (session == null) {
                return null;
            }

            NoteStoreConnection sync = null;
            try {
                // The connection is opened for this call alone and shut down in finally, even when
                // getNoteShares throws.
                sync = session.getSyncConnection();
                NoteStoreClient client = sync.getClient();
                return client.getNoteShares(session.getAuthenticationToken(), noteGuid);
            } finally {
                if (sync != null) {
                    sync.shutdown();
                }
            }
        }

        @Override
        public boolean isNoteAccessDenied(Exception ex) {
            // Two cases count as lost access: a PERMISSION_DENIED service error blamed on the
            // authenticationToken parameter, and an AlreadyLinkedException whose identifier is
            // Note.guid. Any other exception, and null, gives false.
            if (ex instanceof ServiceException) {
                ServiceException sse = (ServiceException) ex;
                if ((sse.getErrorCode()) == ErrorCode.PERMISSION_DENIED && "authenticationToken".equals(sse.getParameter())) {
                    return true;
                }

            }

            return ex instanceof AlreadyLinkedException
                    && "Note.guid".equals(((AlreadyLinkedException) ex).getIdentifier());
        }

        @Override
        @NonNull
        public List<NoteShare> shareNote(String noteGuid, Set<Contact2> recipients,
                        NotePrivilege privilegeLevel) throws Exception {
            // Sharing without a thread is encoded as thread id -1. shareNoteToThread treats that
            // like any id of zero or less and shares with the contacts.
            return shareNoteToThread(noteGuid, recipients, privilegeLevel, -1);
        }

        @Override
        @NonNull
        public List<NoteShare> shareNoteToThread(String noteGuid, Set<Contact2> recipients,
                        NotePrivilege privilegeLevel, long threadId) throws Exception {
            NoteStoreConnection noteStoreConnection = null;
            try {
                final SharedNoteSpec spec = new SharedNoteSpec();
                spec.setNoteGuid(noteGuid);
                spec.setPrivilege(privilegeLevel);
                // A thread id of zero or less selects per-contact sharing with filtering. A
                // positive id sends the spec to that thread and skips recipient filtering
                // altogether.
                if (threadId <= 0) {
                    final SQLiteDatabase db = account.getDatabase().getWritableDatabase();
                    List<Contact2> filteredRecipients = new ArrayList<>(recipients.size());

                    for (Contact2 recipient : recipients) {
                        // For each recipient, this reads the privilege already granted on this
                        // note to a contact with the same type and id, matched through the
                        // identities table.
                        String query = SQLiteQueryBuilder.buildQueryString(false,
                                "shared_notes LEFT JOIN identities ON shared_notes.recipient_identity=identities.identity_id",
                                new String[] {"privilege"},
                                "shared_notes.note_guid=? AND identities.contact_type=? AND identities.contact_id=?", null, null, null, null);
                        Cursor cursor = null;
                        boolean shouldShareNote = false;
                        try {
                            cursor = db.rawQuery(query, new String[] {noteGuid,
                                                                      String.valueOf(recipient.getType().getValue()),
                                                                      recipient.getId()});
                            // Despite its name, shouldShareNote set to true means the recipient
                            // already has enough privilege and is left out. Example: a stored
                            // privilege value of 3 with a requested 2 drops the recipient, while a
                            // stored 1 or no row keeps them.
                            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) >= privilegeLevel.getValue()) {
                                shouldShareNote = true;
                            }
                        } catch (Exception exception) {
                            // A failed lookup is logged and leaves shouldShareNote false, so the
                            // recipient stays in the list and is shared with again.
                            LOG.error("error querying share note privilege", exception);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        if (!shouldShareNote) {
                            filteredRecipients.add(recipient);
                        }
                    }

                    if (filteredRecipients.isEmpty()) {
                        // When every recipient already has enough privilege, the server is not
                        // contacted and nothing is tracked.
                        return Collections.emptyList();
                    }

                    spec.setRecipientContacts(filteredRecipients);
                }
                else {
                    spec.setRecipientThreadId(threadId);
                }

                // The session is resolved only after the spec is built, so the local filtering
                // runs even when the account turns out to lack permission.
                final BaseSession session = getSessionForNote(noteGuid);
                if (session == null) {
                    LOG.error("Current user does not have permissions to share this note.", null);
                    return Collections.emptyList();
                }

                noteStoreConnection = session.getSyncConnection();
                // The server's list of resulting shares is returned unchanged after the tracking
                // step below.
                List<NoteShare> shares = noteStoreConnection.getClient()
                            .createOrUpdateSharedNotes(session.getAuthenticationToken(), spec);
                Context context = Evernote.getAppContext();
                String key = "action.tracker.share.note.workchat";
                // The preference names the UI entry point that began the share. It is read and
                // then removed so that it applies only to this share. Missing or unknown values
                // fall back to the action bar source.
                String value = PreferenceHelper.getStringPreference(context, key);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().remove(key).apply();
                String source = "share_workChat_actionbar";
                if ("bottom-sheet-share-workchat".equals(value)) {
                    source = "share_workChat_more";
                }
                else if ("overflow-share-workchat".equals(value)) {
                    source = "share_workChat_overflow";
                }
                // Tracked after every successful server call, for contact shares and thread shares
                // alike.
                Tracker.trackEvent("note", "note_share", source, 0);
                return shares;
            }
            finally {
                if (noteStoreConnection != null) {
                    noteStoreConnection.shutdown();
                }
            }
        }

        @Override
        public void unshareNote(String noteGuid) throws Exception {
            final BaseSession session = getSessionForNote(noteGuid);
            // Without a session the method returns quietly, and neither the server nor local data
            // is touched.
            if (session == null) {
                return;
            }

            NoteStoreConnection sync = null;
            try {
                sync = session.getSyncConnection();

                // Stop the sharing of the note with everyone
                NoteStoreClient client = sync.getClient();
                // The server-side revoke runs before the local shared-note rows are deleted, so if
                // it throws, the local rows stay in place.
                client.stopSharingNoteWithRecipients(session.getAuthenticationToken(), noteGuid);

                // We don't need to revoke all these contacts now, we just need to
                // delete them.
                account.getNoteHelper().deleteSharedNotes(noteGuid);
            } finally {
                if (sync != null) {
                    sync.shutdown();
                }
            }
        }

        /**
         * Fetch the note from the share source, using the business session when
         * the note lives there and a single note session otherwise.
         */
        @Override
        public void downloadSharedNote(LinkUtils.NoteLocator noteLocator, boolean deleteEnml) throws Exception {
            // A locator without a note store URL is ignored silently, without syncing or throwing.
            if (TextUtils.isEmpty(noteLocator.noteStoreUrl)) {
                return;
            }

            // Starts false. It becomes true only when the business attempt fails with an
            // access-denied error, which lets the single-session retry expunge the note.
            boolean removeIfNotFound = false;
            // May throw NetworkUnavailableException before any sync is attempted. This exception
            // is not caught here.
            EvernoteSession userStore = getUserStore();
            boolean addedMetaData = false;

            try {
                // The business path is tried only when business SSO is not needed and the
                // locator's URL exactly matches the business session's note store URL.
                if (!userStore.needsBusinessSSO()) {
                    BaseSession session = userStore.getBusinessSession(Evernote.getAppContext());
                    if (session != null && noteLocator.noteStoreUrl != null && noteLocator.noteStoreUrl.equals(session
                                                                                                 .getNoteStoreUrl())) {
                        // A second getBusinessSession call supplies the BusinessSession-typed
                        // session that is passed to syncSharedNote.
                        BusinessSession businessSession = userStore.getBusinessSession(Evernote.getAppContext());
                        syncSharedNote(noteLocator.noteGuid, businessSession, false, deleteEnml, removeIfNotFound);
                        addedMetaData = true;
                    }
                }
            } catch (Exception ex) {
                // Any failure in the business path, including one thrown by syncSharedNote itself,
                // is logged and leads to the single-note attempt below.
                LOG.warn("Couldn't get note from business session", ex);
                removeIfNotFound = isNoteAccessDenied(ex);
            }

            if (!addedMetaData) {
                // Runs when the business path was skipped or failed. Exceptions from this attempt
                // propagate to the caller.
                syncSharedNote(noteLocator.noteGuid, userStore.getSingleSession(noteLocator.noteStoreUrl, noteLocator.noteGuid), false, deleteEnml, removeIfNotFound);
            }
        }

        @Override
        public boolean syncSharedNote(String noteGuid, BaseSession session, boolean isPublicNote, boolean deleteEnml, boolean removeIfNotFound) throws Exception {
            // Repeats the reachability check from getUserStore, so callers that pass in their own
            // session also fail fast without a network.
            if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                throw new DisplayUtils.NetworkUnavailableException("network not reachable");
            }


            ProviderQueries.UriQuery query = ProviderQueries.uriQuery(ProviderContract.NoteUris.getNoteUri(noteGuid))
                                                            .select("usn");
            // The stored usn defaults to 0 when the note has no local row, so any fetched note
            // counts as newer.
            int updateSequenceNum = query.execute(account)
                                         .fetchValue(StringConverter.INTEGER)
                                         .orElse(0);

            ProviderQueries.UriQuery query2 = ProviderQueries.uriQuery(ProviderContract.NoteUris.getNoteUri(noteGuid))
                                                             .select("note_restrictions");
            // The packed restriction value reads as 0 when there is no row.
            // buildNotebookRestrictions then unpacks it into the NoteRestrictions object used for
            // comparison.
            Integer noteRestrictionsPacked = query2.execute(account)
                                                   .fetchValue(StringConverter.INTEGER)
                                                   .orElse(0);
            NoteRestrictions dbNoteRestrictions = Utils.buildNotebookRestrictions(noteRestrictionsPacked);

            NoteStoreConnection store = null;
            try {
                // Download the note data
                store = session.getSyncConnection();
                // The fetch goes through app.syvotro.NoteSyncHelper, while the persisting step
                // below uses the NoteSyncHelper imported from this package.
                Note note = app.syvotro.NoteSyncHelper.getInstance().fetchNote(noteGuid, session, store);

                NoteRestrictions noteRestrictions = null;
                String activeShard = null;
                // Restrictions are chosen only for notes outside any local notebook. In order, the
                // cases are: restrictions sent by the server, the existing ones for co-space
                // shares, ones derived from the owning notebook, or the full set for public notes.
                if (!account.getNoteHelper().isNoteInNotebook(noteGuid)) {
                    if (note.isSetRestrictions()) {
                        noteRestrictions = note.getRestrictions();
                    } else if (account.getNoteHelper()
                                      .getNoteSourceType(noteGuid) == NoteListCursor.NoteSourceType.COOPERATION_SPACE_SHARE_NOTE) {
                        // keep the restrictions we already have
                        if (dbNoteRestrictions == null) {
                            // A co-space share with no stored restrictions gets a fresh
                            // NoteRestrictions object, not null.
                            noteRestrictions = new NoteRestrictions();
                        } else {
                            noteRestrictions = dbNoteRestrictions;
                        }
                    } else {
                        if (!isPublicNote) {
                            // The notebook's flags are copied onto the note: no-update-notes
                            // drives both the content and title flags, and no-share-notes drives
                            // both share flags.
                            NotebookRestrictions nbr = session.getNotebook(store, note.getNotebookGuid())
                                    .getRestrictions();
                            noteRestrictions = new NoteRestrictions();
                            noteRestrictions.setNoEmail(nbr.isNoEmailNotes());
                            noteRestrictions.setNoShare(nbr.isNoShareNotes());
                            noteRestrictions.setNoSharePublicly(nbr.isNoShareNotes());
                            noteRestrictions.setNoUpdateContent(nbr.isNoUpdateNotes());
                            noteRestrictions.setNoUpdateTitle(nbr.isNoUpdateNotes());
                            // Add the note to the share cache
                            activeShard = Uri.parse(session.getShardBase()).getLastPathSegment();
                        } else {
                            // Public notes get every restriction set, so this account cannot
                            // email, share, publish, or edit the content or title.
                            noteRestrictions = new NoteRestrictions();
                            noteRestrictions.setNoEmail(true);
                            noteRestrictions.setNoShare(true);
                            noteRestrictions.setNoSharePublicly(true);
                            noteRestrictions.setNoUpdateContent(true);
                            noteRestrictions.setNoUpdateTitle(true);
                        }
                    }
                } else {
                    // Notes inside a local notebook keep the restrictions already in the database.
                    noteRestrictions = dbNoteRestrictions;
                }

                // Persist the note
                if (note.getUpdateSequenceNum() <= updateSequenceNum && noteRestrictions.equals(dbNoteRestrictions)) {
                    // Skips the write when the server usn is not above the stored one and the
                    // restrictions are unchanged. Example: a stored usn of 40 and a fetched 40
                    // with equal restrictions returns true here.
                    LOG.debug("Note is up-to-date", null);
                    return true;
                }

                // Reaching this point means a newer usn, such as 41 over a stored 40, or changed
                // restrictions. The chosen restrictions replace whatever the server sent.
                note.setRestrictions(noteRestrictions);

                ArrayList<Note> list = new ArrayList<>();
                list.add(note);

                // Persists through the regular sync path, using the store connection that is still
                // open.
                NoteSyncHelper.updateNotes2(account, list, session, store);

                // activeShard is set only in the notebook-derived case. Storing it lets
                // getNoteShareInfo later rebuild this note's locator from the notes table.
                if (activeShard != null) {
                    // Store the active shard on the note
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put("unjoined_nb_shard", activeShard);
                    account.getResolver()
                           .update(Uri.withAppendedPath(ProviderContract.NoteUris.NOTES_URI, noteGuid),
                                   contentValues, null, null);
                }

                if (!account.getNoteHelper().isNoteInNotebook(noteGuid)) {
                    // Clear HTML before contents of enml clear
                    ProviderUtils.clearHtml(account, noteGuid, false);

                    /*
                     * If current user is the recipient of the note, we'll clear the contents of the ENML,
                     * just so we don't have access to the full content html/preview text
                     */
                    if (deleteEnml) {
                        LOG.debug("clearing enml:" + noteGuid, null);
                        try {
                            // Editing is locked while the ENML is cleared so that no edit session
                            // writes to it meanwhile. The unlock runs in finally even if clearing
                            // fails.
                            EditSessionManager.getInstance().lockEditing(noteGuid);
                            ProviderUtils.clearEnml(account, noteGuid, false);
                        } finally {
                            EditSessionManager.getInstance().unlockEditing2(noteGuid);
                        }

                        // After its content is cleared, the note row is explicitly marked as not
                        // deleted.
                        ContentValues notDeleted = new ContentValues(1);
                        notDeleted.put("deleted", 0L);
                        account.getResolver().update(Uri.withAppendedPath(ProviderContract.NoteUris.NOTES_URI, noteGuid),
                                notDeleted, null, null);
                    }
                }
            } catch (Exception ex) {
                // The error is logged according to its type, the local note may be expunged, and
                // the exception is then rethrown so callers still see the failure.
                if (ex instanceof ServiceException) {
                    ServiceException sse = (ServiceException) ex;
                    LOG.error("EDAMUserException while fetching single note share ErrorCode: " + sse
                            .getErrorCode() + "  param: " + sse
                            .getParameter(), ex);
                } else if( ex instanceof AuthException) {
                    AuthException asa = (AuthException) ex;
                    LOG.error("EDAMSystemException while fetching single note share ErrorCode: " + asa.getErrorCode()
                    + "  message: " + asa.getMessage(), ex);
                }
                else {
                    LOG.error("exception while fetching single note share", ex);
                }

                // Expunging needs all three conditions: the caller allowed it, the error counts as
                // access denied, and VelviTraNoteStore has no space id for the note. Notes in a
                // co-space are kept.
                if (removeIfNotFound && isNoteAccessDenied(ex)
                        && TextUtils.isEmpty(new VelviTraNoteStore().getSpaceIdByNote(noteGuid).blockingFirst(""))) {
                    LOG.error("note was revoked, expunge note", null);
                    account.getNoteHelper().expungeNote2(noteGuid);
                }

                throw ex;
            } finally {
                if (store != null) {
                    store.shutdown();
                }
            }

            // Returns true whenever no exception escapes. Failures reach callers as exceptions,
            // not as false.
            return true;
        }

        @Override
        public boolean handlePublicNoteUri(Uri noteKey) throws Exception {
            // Invalid URIs return false before any network check or session is created.
            if (!PublicNoteUrl.isValidUri(noteKey)) {
                return false;
            }

            final EvernoteSession userStore = getUserStore();

            // Download and parse the public note
            PublicNoteUrl url = PublicNoteUrl.get(noteKey);
            // The sync uses a session scoped to this public URL.
            final BaseSession session = userStore.getSingleSessionForPublicNote(url);
            String noteGuid = url.getNoteGuid();

            // Synced as public with removeIfNotFound on and the ENML kept, so an inaccessible
            // public note may be expunged under syncSharedNote's rules before the exception
            // propagates.
            syncSharedNote(noteGuid, session, true, false, true);

            // Keep track of this public note.
            final String existingPublicNote = getPublicNoteLink(noteGuid);
            // Only the first time a note is seen inserts a row. An existing link is left
            // unchanged, even if this URI differs from it.
            if (TextUtils.isEmpty(existingPublicNote)) {
                String noteURI = noteKey.toString();
                ContentValues vals = new ContentValues();
                vals.put("guid", noteGuid);
                vals.put("key", "PUBLIC_SHARED_NOTE");
                vals.put("value", noteURI);
                vals.put("map_type", StorageType.PUBLIC_NOTE_URI.getValue());

                account.getResolver().insert(ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI, vals);
                // The new link is cached so later getPublicNoteLink calls skip the database.
                publicNoteLinks.put(noteGuid, noteURI);
            }

            return true;
        }

        @Override
        public boolean refreshSharedNote(String noteGuid, boolean deleteENML) throws Exception {
            // Resolves the locator first. False means no share location is known, in which case
            // nothing is downloaded and no session is opened.
            LinkUtils.NoteLocator noteLocator = getNoteShareInfo(noteGuid);
            if (noteLocator != null) {
                downloadSharedNote(noteLocator, deleteENML);
                return true;
            }

            return false;
        }

        @Override
        public NoteDetails getNoteDetails(NoteDetailsRequest request) throws Exception {
            // As in getSharedNote, a missing session gives null. Otherwise the whole request is
            // sent to manageNoteShares over a connection that is closed in finally.
            final BaseSession session = getSessionForNote(request.getNoteGuid());
            if (session == null) {
                return null;
            }

            NoteStoreConnection sync = null;
            try {
                sync = session.getSyncConnection();
                NoteStoreClient client = sync.getClient();
                return client.manageNoteShares(session.getAuthenticationToken(), request);
            } finally {
                if (sync != null) {
                    sync.shutdown();
                }
            }
        }
    }
}
