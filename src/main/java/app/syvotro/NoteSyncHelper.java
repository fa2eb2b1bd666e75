/*
 * Moves single notes between the server and the local store. downloadNote and fetchNote fetch a
 * note with the shared syncOptions spec; the first opens and closes its own connection and the
 * second uses the caller's. updateLocalNote writes a fetched note through the business, linked or
 * personal update path, then clears cached HTML and possibly ENML unless an edit draft exists.
 * updateServerNote uploads a dirty note with the session its permissions allow, syncing the
 * notebook first when needed, and reports the result in an ordered broadcast.
 */
package app.syvotro;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.auth.LinkedNotebook;
import app.auth.Note;
import app.auth.NotebookRestrictions;
import app.broadcast.ContextDeviceKt;
import app.remote.RemoteNotebook;
import app.thrift.messages.NoteResultSpec;
import notestore.NoteStoreClient;

import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.BusinessSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNoteStoreClient;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.SyncService;
import com.evernote.provider.ProviderUtils;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.util.AppComponents;

import note.editing.EditSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteSyncHelper {
    protected static final Logger2 LOG = new Logger2(NoteSyncHelper.class.getSimpleName(), null);
    private static NoteSyncHelper INSTANCE = new NoteSyncHelper();
    private static final NoteResultSpec syncOptions;

    static {
        // One spec shared by every fetch: shared notes are included, but note content, resource
        // data, alternate data and recognition data are left out, so fetched notes lack their
        // body.
        syncOptions = new NoteResultSpec();
        syncOptions.setIncludeSharedNotes(true);
        syncOptions.setIncludeContent(false);
        syncOptions.setIncludeResourcesAlternateData(false);
        syncOptions.setIncludeResourcesData(false);
        syncOptions.setIncludeResourcesRecognition(false);
    }

    public static NoteSyncHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Picks the session from the note's guid, opens that session's sync connection, and shuts the
     * connection down in finally whether the fetch returns or throws; exceptions reach the caller.
     */
    public Note downloadNote(@NonNull BaseAccount account, String noteGuid) throws Exception {
        LOG.info("lock:downloadNote: downloading note from server guid =" + noteGuid, null);
        NoteStoreConnection connection = null;
        try {
            BaseSession session = NotePermissionHelper.getSessionForNote(noteGuid, account);
            connection = session.getSyncConnection();
            NoteStoreClient noteStoreClient = connection.getClient();
            String authToken = session.getAuthenticationToken();
            Note note = noteStoreClient.getNoteWithResultSpec(authToken, noteGuid, syncOptions);
            return note;
        } finally {
            // The connection is still null if finding the session or opening the connection threw,
            // so there is nothing to shut down.
            if (null != connection) {
                connection.shutdown();
            }
        }
    }

    /**
     * Same fetch as downloadNote, but the caller supplies the session and connection and remains
     * responsible for shutting the connection down.
     */
    public Note fetchNote(String noteGuid, BaseSession session, NoteStoreConnection connection) throws Exception {
        NoteStoreClient noteStoreClient = connection.getClient();
        String authToken = session.getAuthenticationToken();
        Note note = noteStoreClient.getNoteWithResultSpec(authToken, noteGuid, syncOptions);
        return note;
    }

    /**
     * Picks the update path from the flags, checking business first: business true takes the
     * business path whatever linked says, linked alone takes the linked path, and neither takes
     * the personal path that uses connection.
     */
    public void updateLocalNote(@NonNull BaseAccount account, String noteGuid, Note note, boolean linked, boolean business,
                                BaseSession session, NoteStoreConnection connection,
                                String linkedNotebookLid, NotebookRestrictions mLinkedNoteRestrictions,
                                boolean clearEnml, String from) throws Exception {
        LOG.info("lock:updateLocalnote: guid =" + noteGuid + " linked =" + linked + " business =" + business, null);
        int svcCrashCount = Evernote.svgCrashCount;
        List<Note> notes = new ArrayList<>();
        notes.add(note);
        if (business) {
            Map<String, RemoteNotebook> notebooks = new HashMap<>();
            // blockingGet holds the calling thread until the notebook for linkedNotebookLid is
            // fetched; the map passed on holds only this notebook, keyed by its guid.
            RemoteNotebook notebook = (RemoteNotebook) account.linkedNotebooks().observeRemoteNotebook(linkedNotebookLid).blockingGet();
            notebooks.put(notebook.getGuid(), notebook);
            com.evernote.client.NoteSyncHelper.updateBusinessNotes2(account, notes, notebooks, (BusinessSession)session);
        } else if (linked) {
            com.evernote.client.NoteSyncHelper.updateLinkedNotes2(account, notes, linkedNotebookLid, session, mLinkedNoteRestrictions, null);
        } else {
            com.evernote.client.NoteSyncHelper.updateNotes2(account, notes, session, connection);
        }
        // If an edit draft is open for the note, nothing cached is cleared; otherwise HTML is
        // always cleared and ENML only when clearEnml is set.
        if (!EditSessionManager.getInstance().hasDraft(noteGuid)) {
            ProviderUtils.clearHtml(account, noteGuid, linked);
            if (clearEnml) {
                LOG.info("clearing enml:" + noteGuid, null);
                try {
                    // ENML is cleared under the edit lock, and the finally releases the lock even
                    // if clearing throws.
                    EditSessionManager.getInstance().lockEditing(noteGuid);
                    ProviderUtils.clearEnml(account, noteGuid, linked);
                } finally {
                    EditSessionManager.getInstance().unlockEditing(noteGuid);
                }
                // After ENML is cleared, the note-cache entry is dropped: through invalidateLinked
                // for linked notes and through invalidate otherwise.
                if (linked) {
                    account.noteCache().invalidateLinked(noteGuid);
                } else {
                    account.noteCache().invalidate(noteGuid, false);
                }
            }
        }
    }

    /**
     * Uploads only when the note is dirty and its permissions allow content updates; if either
     * check fails, the method returns quietly with no exception and no broadcast. The connection
     * opened below is shut down when the method ends, whatever the outcome.
     */
    public void updateServerNote(@NonNull BaseAccount account, String noteGuid, Boolean linked, Boolean business, boolean force) throws Exception {
        LOG.info("lock:updateServernote: guid =" + noteGuid + " linked =" + linked + " business =" + business, null);
        Context context = Evernote.getAppContext();
        // If either flag is null, both are recomputed from the stored source and any non-null
        // value is discarded: linked true with business null on a personal note becomes false and
        // false.
        if (null == linked || null == business) {
            NoteListCursor.NoteSourceType source = account.notes().getNoteSourceType(noteGuid);
            switch (source) {
                default:
                    linked = false;
                    business = false;
                    break;
                case LINKED:
                    linked = true;
                    business = false;
                    break;
                // Business notes also count as linked, so the later linked checks treat them as
                // linked notes.
                case BUSINESS:
                    linked = true;
                    business = true;
                    break;
            }
        }
        boolean dirty;
        try {
            EditSessionManager.getInstance().lockEditing(noteGuid);
            dirty = account.notes().isNoteDirty(noteGuid, linked);
        } finally {
            EditSessionManager.getInstance().unlockEditing(noteGuid);
        }
        if (!dirty) {
            LOG.info("lock:updateServerNote note is not dirty", null);
            return;
        }
        NotePermissions permissions = NotePermissionHelper.getPermissions2(account, noteGuid);
        if (permissions.noUpdateContent) {
            LOG.error("user does not have permissions to update this note.", null);
            return;
        }
        // The session level chooses both the preparation and the upload branch; the code handles
        // 0, 1 and 2, and any other level uploads nothing yet still reaches the success broadcast.
        int type = permissions.updateContentSession;
        BaseSession session = NotePermissionHelper.getSessionForLevel(type, noteGuid, account);
        NoteStoreConnection connection = session.getSyncConnection();
        try {
            // Level 0 runs prepareSync, level 1 runs prepareBusinessSync only for business notes,
            // and level 2 prepares nothing.
            if (type == 0) {
                SyncService.prepareSync(true, account, session, connection);
            } else if (type == 1) {
                if (business) {
                    SyncService.prepareBusinessSync(account, (BusinessSession)session, connection, true);
                }
            }
            // a note that has not reached the server yet needs its notebook there first
            if (account.notes().getUsn(noteGuid) <= 0) {
                // A notebook update number of 0 or less sends a personal note through
                // syncNotebooks on the current connection, and a linked note through
                // syncLinkedNotebooks on a separate connection from the user's own session, which
                // is closed in its own finally.
                if (account.notes().getNotebookUsn(noteGuid, linked) <= 0) {
                    if (!linked) {
                        SyncService.syncNotebooks(account, true, session, connection);
                    } else {
                        EvernoteSession evernoteSession = EvernoteService.getSession2(context, account.getInfo());
                        NoteStoreConnection linkedNotebookConnection = evernoteSession.getSyncConnection();
                        try {
                            SyncService.syncLinkedNotebooks(account, true, true, evernoteSession, linkedNotebookConnection);
                        } finally {
                            if (null != linkedNotebookConnection) {
                                linkedNotebookConnection.shutdown();
                            }
                        }
                    }
                }
            }
            LOG.info("lock:updateServerNote now uploading note", null);
            try {
                // The upload runs under the edit lock; the finally below releases it whether the
                // upload and broadcast succeed or throw.
                EditSessionManager.getInstance().lockEditing(noteGuid);
                if (type == 0) {
                    SyncService.uploadNote(account, true, session, connection, noteGuid, force);
                } else if (type == 1) {
                    // Level 1 looks up the linked notebook by the note's guid and passes the
                    // session itself, cast to LinkedNoteStoreClient, as the client.
                    LinkedNotebook notebook = account.linkedNotebooks().getLinkedNotebook(noteGuid);
                    EvernoteSession bgSession = EvernoteService.getSession2(context, account.getInfo());
                    SyncService.uploadLinkedNote(account, notebook, true, (LinkedNoteStoreClient)session, null, connection, true, bgSession, noteGuid, force);
                } else if (type == 2) {
                    // Level 2 builds a linked-notebook client from the user's own session for
                    // linked notes, and uploads other notes as level 0 does.
                    if (linked) {
                        LinkedNotebook notebook = account.linkedNotebooks().getLinkedNotebook(noteGuid);
                        EvernoteSession evernoteSession = EvernoteService.getSession2(context, account.getInfo());
                        LinkedNoteStoreClient client = evernoteSession.getLinkedNotebookSession(context, notebook);
                        SyncService.uploadLinkedNote(account, notebook, true, client, session, connection, true, evernoteSession, noteGuid, force);
                    } else {
                        SyncService.uploadNote(account, true, session, connection, noteGuid, force);
                    }
                }
                // Success is announced as an ordered broadcast carrying the finish time, success
                // true and the account info.
                Intent endIntent = new Intent("com.obnevio.action.SYNC_DONE");
                endIntent.putExtra("time_finished", System.currentTimeMillis());
                endIntent.putExtra("success", true);
                AppComponents.accountManager().putAccountInfo(endIntent, account);
                ContextDeviceKt.sendOrderedEvernoteBroadcast(context, endIntent);
            } catch (Exception e) {
                // ConflictException is rethrown without the error broadcast; any other exception
                // is first broadcast with its class name and message and then rethrown to the
                // caller.
                if (!(e instanceof ConflictException)) {
                    Intent errorIntent = new Intent("com.obnevio.action.SYNC_ERROR");
                    errorIntent.putExtra("type", e.getClass().getName());
                    errorIntent.putExtra("message", e.getMessage());
                    errorIntent.putExtra("time_finished", System.currentTimeMillis());
                    AppComponents.accountManager().putAccountInfo(errorIntent, account);
                    ContextDeviceKt.sendOrderedEvernoteBroadcast(context, errorIntent);
                }
                throw e;
            } finally {
                EditSessionManager.getInstance().unlockEditing(noteGuid);
            }
        } finally {
            if (null != connection) {
                connection.shutdown();
            }
        }
        LOG.info("lock:updateServerNote uploaded note", null);
    }

    /**
     * Unchecked exception carrying the server and client versions of a note; updateServerNote lets
     * it pass without sending an error broadcast.
     */
    public static class ConflictException extends RuntimeException {
        public Note mServerNote;
        public Note mClientNote;

        public ConflictException(Note serverNote, Note clientNote) {
            this.mServerNote = serverNote;
            this.mClientNote = clientNote;
        }
    }
}
