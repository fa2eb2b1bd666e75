/*
 * Maintains an account's locally cached note data: note files and directories, the per-user
 * thumbnail store, trash directories, and the local records of linked notebooks being revoked or
 * left. Most cache clearing goes through clearCacheForUri, which queries note guids, takes each
 * note's edit lock, skips dirty notes, and then applies the action chosen by its mode number.
 * Thumbnail reads and writes go through openThumbnailDb, which discards a store that fails to open
 * and retries once, recording this in shared preferences and in the static
 * thumbnailCorruptionHandled flag. Files are usually moved into a trash directory first and
 * deleted later by deleteFiles, either on the calling thread or on a new thread.
 * revokeLinkedNotebooks and leaveLinkedNotebook combine database deletes, file removal, server
 * calls and broadcasts into one ordered sequence.
 */
package com.evernote.provider;

import com.evernote.AppPreferences2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.room.types.ItemType;
import com.evernote.asynctask.MoveNotesAsyncTask;
import com.evernote.client.EvernoteSession;
import com.evernote.client.BaseAccount;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.RevokeManager;
import com.evernote.client.SyncService;
import com.evernote.offlineSearch.SearchIndexManager;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.evernote.util.FileUtils2;
import com.evernote.util.MemoryUtils;

import app.broadcast.ContextDeviceKt;
import thumbcache.ThumbnailCache;
import functions.ClientInvoker;
import app.util.CommonUtils;
import content.ContentClass;
import query.StringConverter;
import app.data.DeleteHelper;
import app.data.ThumbnailStores;
import note.editing.EditSessionManager;
import app.model.enums.SharingLevel;
import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;
import ink.InkSignature;
import logging.Logger2;
import notestore.NoteStoreIface;
import pagestore.PageStoreStatus;
import sync.ManageRevokeResult;
import store.DataStore;
import store.DataStoreImpl;
import app.auth.LinkedNotebook;
import app.auth.NotebookRestrictions;
import types.RecipientSettings;
import types.RecipientStatus;
import app.auth.ServiceLevel;
import util.ApiHelpers;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public class ProviderUtils {
    public static final int DEFAULT_MODE = 0;
    protected static final Logger2 LOG = new Logger2(ProviderUtils.class.getSimpleName(), null);
    /**
     * Set after the first crash report for a thumbnail store that still fails to open after one
     * discard, so later failures in the same process only return null. It is reset to false each
     * time openThumbnailDb discards the store.
     */
    private static boolean thumbnailCorruptionHandled = false;
    /**
     * Matches cached, non-dirty notes whose notebook_guid is absent from remote_notebooks rows
     * with sync_mode equal to SharingLevel.ALL's value. It is the base selection for the
     * linked-note passes in clearCacheOlderThan and clearCache.
     */
    private static final String UNSYNCED_NOTES_CLAUSE = ApiHelpers.newBuilderWith("cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT notebook_guid FROM remote_notebooks WHERE sync_mode=").append(SharingLevel.ALL.getValue()).append(")").toString();

    private ProviderUtils() {
    }

    /**
     * Returns false for a null bitmap, a failed copy, a missing store, or a failed write. An
     * OutOfMemoryError is reported and logged, then thrown again as a RuntimeException instead of
     * returning false.
     */
    public static boolean putThumbnailBitmap(String guid, Bitmap bitmap, BaseAccount account) throws Exception {
        if (bitmap == null) {
            LOG.error("putThumbnailBitmap bitmap is null.", null);
            return false;
        }
        System.currentTimeMillis();
        // The RGB_565 copy uses 2 bytes per pixel and has no alpha channel, so this copy, not the
        // caller's bitmap, is what the store receives.
        Bitmap copy = bitmap.copy(Bitmap.Config.RGB_565, false);
        if (copy == null) {
            LOG.error("Unable to create RGB_565 bitmap from thumbnail data.", null);
            return false;
        }
        Logger2 logger = LOG;
        DataStore thumbnailDb = getThumbnailDb(account);
        if (thumbnailDb == null) {
            logger.error("Cannot put thumbnail, db is null", null);
            return false;
        }
        try {
            // The key is guid.getBytes() in the platform default charset. getThumbnailBitmap and
            // deleteThumbnail build the key the same way, so all three must keep this form or
            // lookups will miss.
            thumbnailDb.putBitmap(guid.getBytes(), copy);
            return true;
        } catch (Throwable t) {
            // A corrupt store only yields false here, without a crash report; recovery from a
            // failed open happens in openThumbnailDb.
            if (t instanceof DataStoreImpl.CorruptStoreException) {
                return false;
            }
            boolean outOfMemory = t instanceof OutOfMemoryError;
            try {
                CrashReporter.reportException(t);
            } catch (Exception ignored) {
            }
            LOG.error("Unable to put bitmap into thumbnail data store", t);
            if (outOfMemory) {
                throw new RuntimeException("out of memory error");
            }
            return false;
        }
    }

    /**
     * Stores already-encoded thumbnail bytes under the guid key. It returns false for null bytes,
     * a missing store or a failed write, and turns an OutOfMemoryError into a RuntimeException
     * after reporting it.
     */
    public static boolean putThumbnailBytes(String guid, byte[] bytes, BaseAccount account) throws Exception {
        if (bytes == null) {
            return false;
        }
        System.currentTimeMillis();
        DataStore thumbnailDb = getThumbnailDb(account);
        if (thumbnailDb == null) {
            LOG.error("Cannot put thumbnail, db is null", null);
            return false;
        }
        try {
            thumbnailDb.put(guid.getBytes(), bytes);
        } catch (Throwable t) {
            LOG.error("Unable to put bitmap into thumbnail data store", t);
            if (t instanceof DataStoreImpl.CorruptStoreException) {
                return false;
            }
            boolean outOfMemory = t instanceof OutOfMemoryError;
            try {
                CrashReporter.reportException(t);
            } catch (Exception ignored) {
            }
            if (!outOfMemory) {
                return false;
            }
            throw new RuntimeException("out of memory error");
        }
        // Runs only after a successful write. It drops any in-memory copy, so the next read loads
        // the bytes just stored.
        ThumbnailCache.getInstance().remove(guid);
        return true;
    }

    /**
     * A null or empty list does nothing, and null entries are skipped. Directories are removed
     * recursively and files directly. A failure on one entry is logged and the loop moves on, so
     * one bad path does not stop the rest.
     */
    public static void deleteFiles(final List<File> list) {
        if (list != null && !list.isEmpty()) {
            Iterator<File> it = list.iterator();
            while (it.hasNext()) {
                File next = it.next();
                if (next != null) {
                    try {
                        if (next.exists()) {
                            if (next.isDirectory()) {
                                FileUtils2.deleteRecursively(next);
                            } else {
                                next.delete();
                            }
                        }
                    } catch (Throwable t) {
                        LOG.error("", t);
                    }
                }
            }
        }
    }

    /**
     * Deletes only the direct children accepted by the filter; subdirectories are not searched.
     * listFiles returns null for a missing directory, so nothing happens then. The delete results
     * are ignored, and the method returns true in every case.
     */
    private static boolean deleteFilesMatching(File file, FileFilter fileFilter) {
        File[] listFiles = file.listFiles(fileFilter);
        if (listFiles != null) {
            int length = listFiles.length;
            int index = 0;
            while (index < length) {
                listFiles[index].delete();
                index++;
            }
        }
        return true;
    }

    /**
     * The list must not be null, because isEmpty is called on it. Each call starts its own thread,
     * which iterates the same list object, so the caller must not change the list afterwards.
     */
    public static void deleteFilesAsync(List<File> list) {
        if (!list.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ProviderUtils.deleteFiles(list);
                }
            }).start();
        }
    }

    /**
     * Deletes all local data of the linked notebooks chosen for wiping and returns that list. It
     * first moves not-yet-uploaded notes out, then deletes dependent rows, shortcuts, note files
     * and note rows. If unlink is true it unlinks on the server, then marks the rows revoked and
     * broadcasts the change. Checked exceptions leave through rethrowUnchecked without wrapping.
     */
    public static List<String> revokeLinkedNotebooks(@NonNull BaseAccount account, EvernoteSession session, Context context, List<String> guids, boolean unlink) throws FileNotFoundException {
        try {
            List<String> notInMyListGuids = Collections.emptyList();
            // On business accounts, if any revoked guid is the default business notebook, the
            // local default business notebook takes its place, so the default never points at a
            // wiped notebook.
            if (account.getInfo().getServiceLevel() == ServiceLevel.BUSINESS) {
                String businessNotebookGuid = account.getInfo().getDefaultBusinessNotebook();
                Iterator<String> it = guids.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (it.next().equals(businessNotebookGuid)) {
                        account.getInfo().setDefaultBusinessNotebook(account.getInfo().getLocalDefaultBusinessNotebook());
                        break;
                    }
                }
            }
            // If manageRevokes fails, every given guid is wiped and notInMyListGuids stays empty,
            // so no not-in-my-list call is made later.
            List<String> toWipe = guids;
            try {
                ManageRevokeResult result = RevokeManager.manageRevokes(account, guids);
                toWipe = result.getRemoteNbsToWipe();
                notInMyListGuids = result.getNonLinkedNotebooks();
            } catch (Exception e) {
                LOG.error("Failed to manage revokes ", e);
                CrashReporter.reportException(e);
            }
            // An empty wipe list returns at once, so the unlink step is skipped even when unlink
            // is true.
            if (toWipe.isEmpty()) {
                return toWipe;
            }
            // Notes that never reached the server are moved to a default notebook before the wipe
            for (String remoteGuid : toWipe) {
                try {
                    String notebookGuid = account.getRemoteNotebooks().getWorkspaceGuid(remoteGuid);
                    account.getRemoteNotebooks().updateWorkspaceAssociation(notebookGuid, null, false).blockingAwait();
                    // Runs on the calling thread because of blockingGet. The where clause is built
                    // by string concatenation with the remote notebook guid.
                    List<String> noteGuids = ProviderQueries.query("linked_notes").columns("guid").where("linked_notebook_guid='" + remoteGuid + "' AND (usn=0 OR was_moved=1)").executeAsync(account, StringConverter.STRING).toList().blockingGet();
                    if (noteGuids.isEmpty()) {
                        continue;
                    }
                    boolean isBusiness = account.getRemoteNotebooks().isBusinessNotebook(notebookGuid);
                    // Business notebooks send their notes to the default business notebook and
                    // others to the default notebook. The target counts as linked when it is
                    // business or appears among remote notebooks, and that flag chooses both the
                    // name lookup and the move mode.
                    String targetGuid = isBusiness ? account.getInfo().getDefaultBusinessNotebook() : account.getInfo().getDefaultNotebook();
                    boolean targetLinked = isBusiness || account.getRemoteNotebooks().existsInRemoteNotebooks(targetGuid);
                    MoveNotesAsyncTask.moveNote(account, account, noteGuids, true, targetGuid, account.getRemoteNotebooks().getNotebookName(targetGuid, targetLinked), targetLinked, isBusiness ? account.getInfo().getBusinessUserEmail() : account.getInfo().getUsername());
                } catch (Exception e) {
                    LOG.error("Couldn't move unsynced notes in " + remoteGuid, e);
                }
            }
            // For example, toWipe ["a","b"] gives the clause ` IN ("a","b")`, which is appended to
            // linked_notebook_guid in each delete below.
            String inClause = " IN (\"" + TextUtils.join("\",\"", toWipe) + "\")";
            LOG.info("revokeLinkedNotebook()::" + inClause + "::unlink=" + unlink, null);
            account.getDeleteHelper().delete(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, "linked_notebook_guid" + inClause, null);
            account.getDeleteHelper().delete(ProviderContract.LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI, "linked_notebook_guid" + inClause, null);
            account.getDeleteHelper().delete(ProviderContract.LinkedTagsUris.LINKED_TAGS_URI, "linked_notebook_guid" + inClause, null);
            account.getDeleteHelper().delete(ProviderContract.LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI, "linked_notebook_guid" + inClause, null);
            account.getDeleteHelper().delete(ProviderContract.SnippetsUris.SNIPPETS_FOR_NOTEBOOK_URI, "linked_notebook_guid" + inClause, null);
            account.getDeleteHelper().delete(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, "linked_notebook_guid" + inClause, null);
            DeleteHelper deleteHelper = account.getDeleteHelper();
            Uri shortcutsUri = ProviderContract.ShortcutUris.SHORTCUTS_URI;
            // Two shortcut kinds are removed: shortcuts to items inside the wiped notebooks, and
            // notebook-type shortcuts whose identifier is one of the wiped guids.
            int deletedShortcuts = deleteHelper.delete(shortcutsUri, "linked_notebook_guid" + inClause, null);
            int deletedNotebookShortcuts = account.getDeleteHelper().delete(shortcutsUri, CommonUtils.concatFive("identifier", inClause, " AND ", "shortcut_type", "=?"), new String[]{ItemType.NOTEBOOK.getValue()});
            // Only when at least one shortcut was deleted are the local update time and changed
            // flag set and a shortcuts-updated broadcast sent.
            if (deletedShortcuts + deletedNotebookShortcuts > 0) {
                account.getInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
                account.getShortcuts().setChanged(true);
                ContextDeviceKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
            }
            Cursor cursor = null;
            try {
                // The notes are read before their rows are deleted further down, because their
                // guids are needed to locate note directories and thumbnails.
                cursor = account.getQueryHelper().query(ProviderContract.LinkedNotesUris.ALL_LINKED_NOTES_URI, new String[]{"guid", "linked_notebook_guid"}, "linked_notebook_guid" + inClause, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String noteGuid = cursor.getString(0);
                        try {
                            // Each note's edit lock is held while its files are removed, and the
                            // finally block always releases it. A RuntimeException from the unlock
                            // is swallowed, so the cursor loop continues.
                            EditSessionManager.getInstance().lockEditing(noteGuid);
                            // Files are kept when another linked-notebook row points to the same
                            // notebook_guid, since that row's notes are not part of this wipe.
                            if (!hasOtherNotesInNotebook(account, cursor.getString(1))) {
                                try {
                                    File file = new File(account.getFileHelper().getNotePath2(noteGuid, false, false));
                                    if (file.exists() && file.isDirectory()) {
                                        FileUtils2.deleteRecursively(file);
                                        File parentFile = file.getParentFile();
                                        if (parentFile != null) {
                                            String[] children = parentFile.list();
                                            // The parent directory is removed only when it is left
                                            // with no entries.
                                            if (children != null && children.length <= 0) {
                                                parentFile.delete();
                                            }
                                        }
                                    }
                                    deleteThumbnail(cursor.getString(0), true, account);
                                } catch (Exception e) {
                                    LOG.error("revokeLinkedNotebook()::", e);
                                }
                            }
                        } finally {
                            try {
                                EditSessionManager.getInstance().tryUnlockEditing2(noteGuid);
                            } catch (RuntimeException ignored) {
                            }
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The note rows are deleted only after the file loop has finished, because that loop
            // reads from them.
            account.getDeleteHelper().delete(ProviderContract.LinkedNotesUris.ALL_LINKED_NOTES_URI, "linked_notebook_guid" + inClause, null);
            if (unlink) {
                // Iterates the guids the caller passed in, not toWipe. Each guid is handled in the
                // first matching way: a usn of 0 only deletes the local row; a not-in-my-list guid
                // updates recipient settings and deletes the row; a notebook of the user's
                // business is unlinked through the business session; any other is unlinked through
                // the personal session.
                for (String guid : guids) {
                    try {
                        if (account.getRemoteNotebooks().getUsn(guid, true) == 0) {
                            account.getDeleteHelper().delete(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, "guid=?", new String[]{guid});
                            continue;
                        }
                        if (notInMyListGuids.contains(guid)) {
                            setNotInMyList(account, session, guid);
                            account.getDeleteHelper().delete(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, "guid=?", new String[]{guid});
                            continue;
                        }
                        LinkedNotebookInfo info = account.getRemoteNotebooks().getLinkedNotebookLinkInfo(guid);
                        if (info != null && account.getInfo().isUserBusinessId(info.linkedNotebook.getBusinessId())) {
                            session.getBusinessSession(context).unlinkLinkedNotebook(info.linkedNotebook);
                            continue;
                        }
                        session.unlinkLinkedNotebook(guid);
                    } catch (AlreadyLinkedException e) {
                        LOG.error("revokeLinkedNotebook()::error", e);
                        if (!"LinkedNotebook.guid".equals(e.getIdentifier())) {
                            return toWipe;
                        }
                        account.getDeleteHelper().delete(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, "guid=?", new String[]{guid});
                    } catch (Exception e) {
                        LOG.error("revokeLinkedNotebook()::error", e);
                        // Any other failure also returns early. The notebooks already wiped above
                        // stay wiped, but they are not marked REVOKED.
                        return toWipe;
                    }
                }
            }
            ContentValues contentValues = new ContentValues();
            // Sets sync_mode to REVOKED for every wiped guid, using the same IN clause.
            contentValues.put("sync_mode", Integer.valueOf(SharingLevel.REVOKED.getValue()));
            account.getUpdateHelper().update(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, contentValues, android.support.v4.media.b_2.concat("guid", inClause), null);
            Intent intent = new Intent();
            intent.setAction("com.obnevio.action.NOTEBOOK_LOCAL_DELETED");
            intent.putExtra("is_linked_flag", true);
            // putStringArrayListExtra needs an ArrayList, so other List implementations are copied
            // first.
            if (toWipe instanceof ArrayList) {
                intent.putStringArrayListExtra("notebook_guids", (ArrayList<String>) toWipe);
            } else {
                intent.putStringArrayListExtra("notebook_guids", new ArrayList<>(toWipe));
            }
            ContextDeviceKt.sendEvernoteBroadcast(context, intent);
            return toWipe;
        } catch (Throwable t) {
            // rethrowUnchecked throws the original throwable, so the caller gets it unchanged; the
            // throw keyword here only satisfies the compiler.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Sets the recipient status to NOT_IN_MY_LIST on the notebook behind the linked notebook guid,
     * using that guid's linked session and the main session's auth token. A null workspace guid
     * does nothing. ThriftException is rethrown so the caller's unlink loop stops; any other
     * failure is logged and ignored.
     */
    private static void setNotInMyList(@NonNull BaseAccount account, EvernoteSession session, final String guid) throws ThriftException {
        final String notebookGuid = account.getRemoteNotebooks().getWorkspaceGuid(guid);
        if (notebookGuid != null) {
            try {
                final RecipientSettings recipientSettings = new RecipientSettings();
                recipientSettings.setRecipientStatus(RecipientStatus.NOT_IN_MY_LIST);
                session.getLinkedNotebookSession(guid).callNoteStore(new ClientInvoker() {
                    @Override
                    public Object invoke(Object noteStore, Object authToken) throws Exception {
                        return ((NoteStoreIface) noteStore).setNotebookRecipientSettings((String) authToken, notebookGuid, recipientSettings);
                    }
                }, session.getAuthenticationToken());
            } catch (ThriftException e) {
                LOG.error("Network error, throwing ", null);
                throw e;
            } catch (Throwable t) {
                LOG.error("Failed to set in my list false", t);
            }
        }
    }

    /**
     * Adds an ink_signature value only when a signature can be built from the file. Any exception
     * is logged, and contentValues is then left unchanged, because the put is the last step.
     */
    public static void addInkSignatureIfApplicable(ContentValues contentValues, String noteGuid, String filePath, String mime, boolean linked) {
        try {
            InkSignature signature = InkSignature.create(Evernote.getAppContext(), filePath, mime);
            if (signature == null) {
                return;
            }
            String contentClass = AppComponents.accountManager().getAccount().getNoteHelper().getContentClass(noteGuid, linked);
            boolean isInkNote = false;
            // A null content class counts as not ink.
            if (contentClass == null ? false : contentClass.equals(ContentClass.INK.getValue())) {
                isInkNote = true;
            }
            // The signature is stored when neither the note is an ink note nor the signature is
            // ink, or whenever PageStoreStatus is enabled. For example, an ink note with the page
            // store disabled gets no signature.
            if (!(isInkNote || signature.isInk) || PageStoreStatus.isEnabled()) {
                contentValues.put("ink_signature", signature.getSignature().toString());
            }
        } catch (Exception e) {
            LOG.error("addInkSignatureIfApplicable", e);
        }
    }

    /**
     * Does nothing while EditSessionManager reports drafts. Otherwise it prunes the account temp
     * directory of entries older than 86400000 ms (24 hours), only when an account is given. The
     * cache temp directory is always pruned of entries older than 604800000 ms (7 days). Any
     * exception is logged.
     */
    public static void cleanOldTempFiles(BaseAccount account) {
        try {
            if (EditSessionManager.getInstance().hasDrafts()) {
                LOG.info("don't wipe temp directory if there could be critical data", null);
                return;
            }
            if (account != null) {
                File file = new File(AppComponents.file().getTempDir(0, false));
                if (file.exists()) {
                    FileUtils2.deleteOlderThan(file, 86400000L, false);
                }
            }
            File cacheTempDir = new File(AppComponents.file().getCacheTempDir());
            if (cacheTempDir.exists()) {
                FileUtils2.deleteOlderThan(cacheTempDir, 604800000L, false);
            }
        } catch (Exception e) {
            LOG.error("cleanOldTempFiles failed: ", e);
        }
    }

    /**
     * Collects the direct children of the internal and external trash directories; a failure
     * listing one directory is caught and does not stop the other. The synchronous flag chooses
     * between deleting on this thread and deleting on a new thread.
     */
    public static void cleanTrashes(boolean synchronous) {
        ArrayList<File> files = new ArrayList<>();
        try {
            File file = new File(AppComponents.file().getInternalTrashDir(false));
            if (file.exists()) {
                files.addAll(Arrays.asList(file.listFiles()));
            }
        } catch (Exception e) {
            LOG.error("cleanTrashes()::", e);
        }
        try {
            File externalTrash = new File(AppComponents.file().getExternalTrashDir(false));
            if (externalTrash.exists()) {
                files.addAll(Arrays.asList(externalTrash.listFiles()));
            }
        } catch (Exception e) {
            LOG.error("cleanTrashes()::", e);
        }
        if (synchronous) {
            deleteFiles(files);
        } else {
            deleteFilesAsync(files);
        }
    }

    /**
     * Applies mode 5, the extension filter passed in that mode, to cached notes in both the
     * personal and linked tables. Exceptions are swallowed, so the second pass is skipped if the
     * first throws.
     */
    public static void clearAllHtml(BaseAccount account) {
        try {
            clearCacheForUri(ProviderContract.NoteUris.NOTES_URI, "cached=1", false, 5, null, account, null, "ProviderUtils.clearAllHtml");
            clearCacheForUri(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, "cached=1", true, 5, null, account, null, "ProviderUtils.clearAllHtml");
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses mode 2, which deletes each note's directory and marks it uncached but keeps snippets
     * and thumbnails. Personal notes in offline notebooks are excluded. Returns true when either
     * query matched at least one note.
     */
    public static boolean clearCacheOlderThan(long timestamp, BaseAccount account, ContentValues contentValues, FileUtils2.CancelCheck cancelCheck) throws FileUtils2.CancelledException {
        String notesSelection = androidx.appcompat.view.a_2.concat2("cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1) AND last_viewed>0 AND last_viewed<", timestamp);
        Uri notesUri = ProviderContract.NoteUris.NOTES_URI;
        boolean clearedNotes = clearCacheForUri(notesUri, notesSelection, false, 2, contentValues, account, null, "ProviderUtils.clearCache");
        StringBuilder builder = new StringBuilder();
        String unsyncedClause = UNSYNCED_NOTES_CLAUSE;
        CommonUtils.appendFour(builder, unsyncedClause, " AND ", "last_viewed", ">0 AND ");
        String linkedSelection = builder.append("last_viewed").append("<").append(timestamp).toString();
        Uri linkedNotesUri = ProviderContract.LinkedNotesUris.LINKED_NOTES_URI;
        boolean cleared = clearCacheForUri(linkedNotesUri, linkedSelection, true, 2, contentValues, account, null, "ProviderUtils.clearCache") | clearedNotes;
        // Notes with last_viewed=0 are cleared only after a dated pass matched something. For
        // example, with no note viewed before the timestamp, never-viewed notes are kept as well.
        if (cleared) {
            clearCacheForUri(notesUri, "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1) AND last_viewed=0", false, 2, contentValues, account, null, "ProviderUtils.clearCache");
            clearCacheForUri(linkedNotesUri, androidx.appcompat.view.a_2.concat4(unsyncedClause, " AND ", "last_viewed", "=0"), true, 2, contentValues, account, null, "ProviderUtils.clearCache");
        }
        return cleared;
    }

    /**
     * Sends storage figures before and after the work. It empties both trash directories, then
     * runs mode 3 on cached notes, clears HTML, runs mode 6 on uncached notes and mode 1 on
     * inactive notes. Cancellation is checked between stages. The thumbnail work runs only when
     * cancelCheck is null, and the search database is cleaned in either case.
     */
    public static void clearCache(Context context, final BaseAccount account, boolean removeThumbnails, FileUtils2.CancelCheck cancelCheck) throws FileUtils2.CancelledException {
        Intent intent = new Intent("com.obnevio.action.LOG_IN");
        intent.putExtra("free_mem", MemoryUtils.getAvailableSpace());
        intent.putExtra("total_mem", MemoryUtils.getTotalSpace());
        ContextDeviceKt.sendEvernoteBroadcast(context, intent);
        try {
            FileUtils2.deleteRecursively(new File(AppComponents.file().getInternalTrashDir(false)));
        } catch (Exception e) {
            LOG.error("clearCache::", e);
        }
        FileUtils2.CancelCheck.throwIfCancelled(cancelCheck, "ProviderUtils.clearCache");
        try {
            FileUtils2.deleteRecursively(new File(AppComponents.file().getExternalTrashDir(false)));
        } catch (Exception e) {
            LOG.error("clearCache::", e);
        }
        FileUtils2.CancelCheck.throwIfCancelled(cancelCheck, "ProviderUtils.clearCache");
        ContentValues contentValues = new ContentValues();
        clearCacheForUri(Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "allnotes"), "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1)", false, 3, contentValues, account, cancelCheck, "ProviderUtils.clearCache");
        clearCacheForUri(Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "alllinkednotes"), UNSYNCED_NOTES_CLAUSE, true, 3, contentValues, account, cancelCheck, "ProviderUtils.clearCache");
        clearAllHtml(account);
        FileUtils2.CancelCheck.throwIfCancelled(cancelCheck, "ProviderUtils.clearCache");
        clearCacheForUri(ProviderContract.NoteUris.NOTES_URI, "cached=0 AND dirty=0", false, 6, contentValues, account, cancelCheck, "ProviderUtils.clearCache");
        clearCacheForUri(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, "cached=0 AND dirty=0", true, 6, contentValues, account, cancelCheck, "ProviderUtils.clearCache");
        clearCacheForUri(Uri.withAppendedPath(ProviderContract.NoteUris.NOTES_URI, "inactive"), null, false, 1, contentValues, account, cancelCheck, "ProviderUtils.clearCache");
        clearCacheForUri(Uri.withAppendedPath(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, "inactive"), null, true, 1, contentValues, account, cancelCheck, "ProviderUtils.clearCache");
        // Without a cancel check, the thumbnail store work is started on background threads, so
        // this method returns before that work finishes.
        if (cancelCheck == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ProviderUtils.LOG.info("clearing krati if it exits", null);
                    // Moves the personal and linked thumbdb directories of this user to trash and
                    // deletes them.
                    ProviderUtils.removeThumbnailDbs(account.getUserId());
                }
            }).start();
            ThumbnailCache.getInstance().evictAll();
            if (removeThumbnails) {
                try {
                    ProviderUtils.LOG.info("removing thumbnails", null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<File> files = new ArrayList<>();
                            try {
                                Logger2 logger;
                                // Closing the store and renaming its directory both happen while
                                // ThumbnailStores.class is locked, so other code that locks that
                                // class cannot reopen the store in between. The slower delete runs
                                // after the lock is released.
                                synchronized (ThumbnailStores.class) {
                                    logger = ProviderUtils.LOG;
                                    logger.info("closing thumbnail cache", null);
                                    ThumbnailStores.closeStore(account);
                                    logger.info("deleting thumbnail store, rename to trash", null);
                                    ProviderUtils.collectThumbnailFiles(account, files);
                                }
                                logger.info("deleting thumbnail directory", null);
                            } catch (Throwable t) {
                                ProviderUtils.LOG.error("clearache:d", t);
                            }
                            try {
                                ProviderUtils.deleteFiles(files);
                            } catch (Throwable t) {
                                ProviderUtils.LOG.error("clearache:delete thumb dir", t);
                            }
                        }
                    }).start();
                } catch (Throwable t) {
                    ProviderUtils.LOG.error("clearache:clearing thumbcache", t);
                }
                // Removes the THUMBNAIL_DB_CORRUPTED preference and requests a sync once the
                // thumbnail removal thread has been started.
                AppPreferences2.getAppPreferences(Evernote.getAppContext()).edit().remove("THUMBNAIL_DB_CORRUPTED").commit();
                ProviderUtils.LOG.info("removed thumbnail corrupted pref if exists", null);
                SyncService.requestSync();
            } else {
                // When thumbnails are kept, the store is compacted on a background thread instead.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ProviderUtils.LOG.info("not removing thumbnails, but compacting", null);
                            ThumbnailStores.compactStore(account);
                        } catch (Throwable t) {
                            ProviderUtils.LOG.error("clearCache:compaction", t);
                        }
                    }
                }).start();
            }
        }
        SearchIndexManager.INSTANCE.cleanSearchDB(account);
        Intent intent2 = new Intent("com.obnevio.action.LOG_IN");
        intent2.putExtra("free_mem", MemoryUtils.getAvailableSpace());
        intent2.putExtra("total_mem", MemoryUtils.getTotalSpace());
        ContextDeviceKt.sendEvernoteBroadcast(context, intent2);
    }

    /**
     * Runs mode 3, which removes resource files and marks resources uncached, on cached, non-dirty
     * linked notes whose notebook_guid is in the list. List elements are joined by their string
     * form, and errors are swallowed.
     */
    public static void clearCachedNotebook(BaseAccount account, List list) {
        String selection = ApiHelpers.newBuilderWith("cached=1 AND dirty=0 AND notebook_guid IN (\"").append(TextUtils.join("\",\"", list)).append("\")").toString();
        try {
            clearCacheForUri(Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "alllinkednotes"), selection, true, 3, null, account, null, "ProviderUtils.clearCachedNotebook");
        } catch (Exception ignored) {
        }
    }

    /**
     * A null filter falls back to the mode 3 filter. Resource rows are marked uncached and
     * reco_cached false through the note's resources URI before the matching files at the top of
     * the note directory are deleted.
     */
    private static void clearNoteResources(String guid, boolean linked, FileFilter fileFilter, ContentValues contentValues, BaseAccount account) throws Exception {
        if (fileFilter == null) {
            fileFilter = createFileFilter(3);
        }
        File file = new File(account.getFileHelper().getNotePath2(guid, linked, false));
        contentValues.clear();
        contentValues.put("cached", Boolean.FALSE);
        contentValues.put("reco_cached", Boolean.FALSE);
        Uri uri = ProviderContract.NoteUris.NOTES_URI;
        if (linked) {
            uri = ProviderContract.LinkedNotesUris.LINKED_NOTES_URI;
        }
        account.getUpdateHelper().update(Uri.withAppendedPath(uri, guid + "/resources"), contentValues, null, null);
        deleteFilesMatching(file, fileFilter);
    }

    /**
     * Same as clearCachedNotebook, but over personal notes through the allnotes URI.
     */
    public static void clearCachedNotebookNotes(BaseAccount account, List list) {
        String selection = ApiHelpers.newBuilderWith("cached=1 AND dirty=0 AND notebook_guid IN (\"").append(TextUtils.join("\",\"", list)).append("\")").toString();
        try {
            clearCacheForUri(Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "allnotes"), selection, false, 3, null, account, null, "ProviderUtils.clearCachedNotebook");
        } catch (Exception ignored) {
        }
    }

    /**
     * Queries guids with the selection and processes each note under its edit lock, skipping any
     * note with dirty=1. Returns true when the query returned at least one row, even if every note
     * was skipped. A null contentValues is replaced, and the same object is cleared and reused for
     * each note. Cancellation is checked after each note and once more with cancelTag after the
     * cursor is closed.
     */
    public static boolean clearCacheForUri(Uri uri, String selection, boolean linked, int mode, ContentValues contentValues, BaseAccount account, FileUtils2.CancelCheck cancelCheck, String cancelTag) throws FileUtils2.CancelledException {
        if (contentValues == null) {
            contentValues = new ContentValues();
        }
        FileFilter fileFilter = createFileFilter(mode);
        Cursor cursor = null;
        boolean cleared = false;
        try {
            cursor = account.getQueryHelper().query(uri, new String[]{"guid"}, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cleared = true;
                do {
                    String guid = cursor.getString(0);
                    try {
                        EditSessionManager.getInstance().lockEditing(guid);
                        // The dirty check runs while the note's edit lock is held.
                        if (!hasDirtyNote(account, guid, linked)) {
                            // Mode 2 clears the note cache but keeps snippets and thumbnail, and
                            // mode 1 also removes them. Mode 6 marks the note uncached and deletes
                            // its content file, mode 3 clears resources, and any other mode with a
                            // filter deletes the matching files.
                            if (mode == 2) {
                                clearNoteCache(guid, linked, false, contentValues, account);
                            } else if (mode == 1) {
                                clearNoteCache(guid, linked, true, contentValues, account);
                            } else if (mode == 6) {
                                contentValues.clear();
                                contentValues.put("cached", Boolean.FALSE);
                                account.getUpdateHelper().update(Uri.withAppendedPath(ProviderContract.NoteUris.NOTES_URI, guid), contentValues, null, null);
                                File file = new File(account.getFileHelper().getContentPath(guid, linked, false, false));
                                if (file.exists()) {
                                    file.delete();
                                }
                            } else if (mode == 3) {
                                clearNoteResources(guid, linked, fileFilter, contentValues, account);
                            } else if (fileFilter != null) {
                                deleteFilesMatching(new File(account.getFileHelper().getNotePath2(guid, linked, false)), fileFilter);
                            }
                        }
                    } finally {
                        // Releases the lock even when the work above throws; that exception then
                        // reaches the outer catch and ends the pass.
                        EditSessionManager.getInstance().tryUnlockEditing2(guid);
                    }
                    FileUtils2.CancelCheck.throwIfCancelled(cancelCheck, "ProviderUtils.clearCache");
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
        } catch (Exception ignored) {
            // a failing note stops the pass; what was cleared so far is still reported
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        FileUtils2.CancelCheck.throwIfCancelled(cancelCheck, cancelTag);
        return cleared;
    }

    /**
     * Deletes files matching the mode 4 filter from the note directory and its draft subdirectory,
     * unless the note is dirty. All failures are logged, and the edit lock is released in every
     * case.
     */
    public static void clearEnml(BaseAccount account, String guid, boolean linked) {
        FileFilter fileFilter = createFileFilter(4);
        try {
            EditSessionManager.getInstance().lockEditing(guid);
            if (!hasDirtyNote(account, guid, linked)) {
                String noteDir = account.getFileHelper().getNotePath2(guid, linked, false);
                deleteFilesMatching(new File(noteDir), fileFilter);
                deleteFilesMatching(new File(noteDir + "/draft"), fileFilter);
            }
        } catch (Exception e) {
            LOG.error("clearEnml::", e);
        } finally {
            try {
                EditSessionManager.getInstance().tryUnlockEditing2(guid);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Marks the note row and then its resource rows uncached, deletes the note directory
     * recursively, and removes the parent directory if it is left empty. With removeAll, the
     * note's snippets and thumbnail are deleted too. Exceptions propagate to clearCacheForUri.
     */
    private static void clearNoteCache(String guid, boolean linked, boolean removeAll, ContentValues contentValues, BaseAccount account) throws Exception {
        contentValues.clear();
        contentValues.put("cached", Boolean.FALSE);
        Uri uri = ProviderContract.NoteUris.NOTES_URI;
        if (linked) {
            uri = ProviderContract.LinkedNotesUris.LINKED_NOTES_URI;
        }
        account.getUpdateHelper().update(Uri.withAppendedPath(uri, guid), contentValues, null, null);
        contentValues.clear();
        contentValues.put("cached", Boolean.FALSE);
        contentValues.put("reco_cached", Boolean.FALSE);
        Uri resourcesUri = ProviderContract.NoteUris.NOTES_URI;
        if (linked) {
            resourcesUri = ProviderContract.LinkedNotesUris.LINKED_NOTES_URI;
        }
        account.getUpdateHelper().update(Uri.withAppendedPath(resourcesUri, guid + "/resources"), contentValues, null, null);
        if (removeAll) {
            account.getDeleteHelper().delete(ProviderContract.SnippetsUris.SNIPPETS_URI, "note_guid=?", new String[]{guid});
        }
        File file = new File(account.getFileHelper().getNotePath2(guid, linked, false));
        FileUtils2.deleteRecursively(file);
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            String[] children = parentFile.list();
            if (children != null && children.length <= 0) {
                parentFile.delete();
            }
        }
        if (removeAll) {
            deleteThumbnail(guid, linked, account);
        }
    }

    /**
     * Acts only when the user directory exists. It moves the user object file, the user directory,
     * the thumbnail store directory and the shared directory into trash, then empties the trash
     * synchronously. Finally it deletes the trash directories themselves on a background thread.
     */
    public static void clearSdCardDir(BaseAccount account) {
        try {
            File file = new File(AppComponents.file().getUserDir(account.getUserId(), false));
            if (file.exists()) {
                moveFileToTrash(EvernoteSession.getUserObjectFile(account.getUserId()), null);
                moveFileToTrash(file, null);
                ThumbnailStores.renameStoreDir(account.getUserId(), null);
                try {
                    moveFileToTrash(new File(AppComponents.file().getSharedDir(0)), null);
                } catch (Exception e) {
                    LOG.error("clearEvernoteSDcardDir()::", e);
                }
                cleanTrashes(true);
                ArrayList<File> trashDirs = new ArrayList<>();
                try {
                    trashDirs.add(new File(AppComponents.file().getInternalTrashDir(false)));
                } catch (Exception e) {
                    LOG.error("clearEvernoteSDcardDir()::", e);
                }
                try {
                    trashDirs.add(new File(AppComponents.file().getExternalTrashDir(false)));
                } catch (Exception e) {
                    LOG.error("clearEvernoteSDcardDir()::", e);
                }
                deleteFilesAsync(trashDirs);
            }
        } catch (Exception e) {
            LOG.error("clearEvernoteSDcardDir::", e);
        }
    }

    /**
     * Deletes files matching the mode 5 filter from the note directory and its draft subdirectory
     * under the edit lock; it runs regardless of the note's dirty flag.
     */
    public static void clearHtml(BaseAccount account, String guid, boolean linked) {
        try {
            EditSessionManager.getInstance().lockEditing(guid);
            FileFilter fileFilter = createFileFilter(5);
            String noteDir = account.getFileHelper().getNotePath2(guid, linked, false);
            deleteFilesMatching(new File(noteDir), fileFilter);
            deleteFilesMatching(new File(noteDir + "/draft"), fileFilter);
        } catch (Exception e) {
            LOG.error("clearHtml::", e);
        } finally {
            try {
                EditSessionManager.getInstance().tryUnlockEditing2(guid);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Moves each existing thumbdb directory, personal and linked, into trash, then deletes what
     * was moved on the calling thread. Each step is caught separately, so one failure does not
     * stop the others.
     */
    static void removeThumbnailDbs(int userId) {
        ArrayList<File> files = new ArrayList<>();
        try {
            File file = new File(AppComponents.file().getUserDir(userId, false) + "/thumbdb");
            if (file.exists()) {
                moveFileToTrash(file, files);
            }
        } catch (Throwable t) {
            LOG.error("remove personal", t);
        }
        try {
            File linkedFile = new File(AppComponents.file().getUserDir(userId, false) + "/linked/thumbdb");
            if (linkedFile.exists()) {
                moveFileToTrash(linkedFile, files);
            }
        } catch (Throwable t) {
            LOG.error("remove linked", t);
        }
        try {
            deleteFiles(files);
        } catch (Throwable t) {
            LOG.error("remove tmp", t);
        }
    }

    /**
     * linked is passed to openThumbnailDb as its force flag. The in-memory cache entry is removed
     * only when the store reports a deletion. Returns false when no store is available or the
     * delete throws.
     */
    public static boolean deleteThumbnail(String guid, boolean linked, BaseAccount account) {
        DataStore thumbnailDb = openThumbnailDb(linked, account);
        boolean deleted = false;
        if (thumbnailDb == null) {
            LOG.error("ThumbnailDb is null!", null);
            return false;
        }
        try {
            deleted = thumbnailDb.delete(guid.getBytes());
            if (deleted) {
                ThumbnailCache.getInstance().remove(guid);
            }
        } catch (Throwable t) {
            LOG.error("Cannot delete thumbnail:" + guid, t);
        }
        return deleted;
    }

    /**
     * Modes 1, 2 and 6 need no filter and return null. Every other mode, such as 3, 4 and 5, gets
     * an ExtensionFileFilter built from the mode number.
     */
    private static FileFilter createFileFilter(int mode) {
        if (mode != 1 && mode != 2 && mode != 6) {
            return new ExtensionFileFilter(mode);
        }
        return null;
    }

    /**
     * Returns null when the store is unavailable, when the key is absent, or when the read throws.
     */
    public static Bitmap getThumbnailBitmap(String guid, BaseAccount account) {
        try {
            DataStore thumbnailDb = getThumbnailDb(account);
            if (thumbnailDb == null) {
                LOG.info("no thumbnail db", null);
                return null;
            }
            return thumbnailDb.getBitmap(guid.getBytes());
        } catch (Throwable t) {
            LOG.error("Cannot get thumbnail." + guid, t);
            return null;
        }
    }

    /**
     * Opens without force, so a store that was already discarded once is not discarded again.
     */
    public static DataStore getThumbnailDb(BaseAccount account) {
        return openThumbnailDb(false, account);
    }

    /**
     * A CorruptStoreException returns null with no recovery. For other failures, if the store was
     * already discarded and force is false, the failure is reported once and null is returned.
     * Otherwise the store directory is renamed away and deleted asynchronously, both preferences
     * are set, and one reopen is tried. For example, the first failure with fresh preferences
     * discards and reopens, and a later unforced failure returns null.
     */
    public static DataStore openThumbnailDb(boolean force, BaseAccount account) {
        try {
            return ThumbnailStores.getOrOpenStore(account.getUserId());
        } catch (Throwable t) {
            if (t instanceof DataStoreImpl.CorruptStoreException) {
                return null;
            }
            SharedPreferences preferences = AppPreferences2.getAppPreferences(Evernote.getAppContext());
            boolean alreadyDeleted = preferences.getBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", false);
            boolean onInternalStorage = preferences.getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);
            if (!force && alreadyDeleted) {
                if (!thumbnailCorruptionHandled) {
                    thumbnailCorruptionHandled = true;
                    if (onInternalStorage) {
                        LOG.error("Thumbnail is on internal storage", null);
                    } else {
                        LOG.error("Thumbnail is on external storage", null);
                    }
                    CrashReporter.reportException(t);
                }
                return null;
            }
            // The store could not be opened: discard it and try once more
            ArrayList<File> files = new ArrayList<>();
            ThumbnailStores.renameStoreDir(account.getUserId(), files);
            deleteFilesAsync(files);
            // commit writes the preferences synchronously, so the discarded-once state is stored
            // before the retry.
            preferences.edit().putBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", true).putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true).commit();
            if (onInternalStorage) {
                CrashReporter.reportException(new Exception("thumbnail corrupted delete once,already on internal storage"));
            } else {
                CrashReporter.reportException(new Exception("thumbnail corrupted delete once,moving to internal storage"));
            }
            thumbnailCorruptionHandled = false;
            try {
                return ThumbnailStores.getOrOpenStore(account.getUserId());
            } catch (Throwable t2) {
                LOG.error("thumbnail:second create", null);
                CrashReporter.reportException(t2);
                return null;
            }
        }
    }

    /**
     * True only when a row with this guid and dirty=1 exists in the personal or linked table,
     * chosen by linked; a null cursor counts as not dirty.
     */
    private static boolean hasDirtyNote(BaseAccount account, String guid, boolean linked) throws Exception {
        Cursor cursor = null;
        try {
            if (linked) {
                cursor = account.getQueryHelper().query(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, new String[]{"guid"}, "guid=? AND dirty=?", new String[]{guid, "1"}, null);
            } else {
                cursor = account.getQueryHelper().query(ProviderContract.NoteUris.NOTES_URI, new String[]{"guid"}, "guid=? AND dirty=?", new String[]{guid, "1"}, null);
            }
            boolean dirty = true;
            if (cursor == null || cursor.getCount() <= 0) {
                dirty = false;
            }
            return dirty;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Throws when account is null. Otherwise it decides whether the user may leave: own notebooks
     * always may, and others need isNoSetInMyList to be false. It then revokes and unlinks the
     * notebook together with every duplicate remote notebook sharing its notebook_guid.
     */
    public static void leaveLinkedNotebook(BaseAccount account, EvernoteSession session, Context context, String guid) throws Exception {
        if (account == null) {
            throw new IllegalStateException("Not logged in");
        }
        boolean ownNotebook = account.getRemoteNotebooks().isOwnNotebook(guid);
        Cursor cursor = null;
        boolean canLeave;
        if (!ownNotebook) {
            boolean noSetInMyList;
            // Notebooks absent from remote notebooks have their restrictions fetched from the
            // server. ThriftException is rethrown. AlreadyLinkedException, a ServiceException with
            // message shareKey, or an AuthException with message authenticationToken allow
            // leaving; other messages are rethrown.
            if (!account.getRemoteNotebooks().existsInRemoteNotebooks(guid)) {
                try {
                    noSetInMyList = session.getLinkedNotebookSession(guid).getLinkInfo(new LinkedNotebook()).notebook.getRestrictions().isNoSetInMyList();
                    canLeave = !noSetInMyList;
                } catch (ThriftException e) {
                    throw e;
                } catch (AlreadyLinkedException e) {
                    LOG.warn("No longer have access to this Notebook.", null);
                    canLeave = true;
                } catch (ServiceException e) {
                    if (!e.getMessage().equals("shareKey")) {
                        throw e;
                    }
                    LOG.warn("Bad LinkedNotebook, allow removal", null);
                    canLeave = true;
                } catch (AuthException e) {
                    if (!e.getMessage().equals("authenticationToken")) {
                        throw e;
                    }
                    LOG.warn("Can't get notebook with this LinkedNotebook, allow removal", null);
                    canLeave = true;
                }
            } else {
                // Known notebooks read their restrictions locally and wait on the calling thread
                // for the result.
                noSetInMyList = ((NotebookRestrictions) NotePermissionHelper.getRestrictions(account, guid).blockingGet()).isNoSetInMyList();
                canLeave = !noSetInMyList;
            }
        } else {
            canLeave = true;
        }
        if (!canLeave) {
            LOG.warn("Ignoring call to leave -- user has no permission to do so.", null);
            return;
        }
        SQLiteDatabase writableDatabase = account.getDatabase().getWritableDatabase();
        // The set removes repeats, since the joined rows can give the same guid more than once.
        HashSet<String> guids = new HashSet<>();
        try {
            // The LEFT JOIN still returns the row for guid when there are no duplicates; d.guid is
            // then null and is skipped.
            cursor = writableDatabase.rawQuery("SELECT l.guid, d.guid FROM remote_notebooks l LEFT JOIN duplicate_remote_notebooks d ON l.notebook_guid=d.notebook_guid WHERE l.guid=?", new String[]{guid});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String remoteGuid = cursor.getString(0);
                    String duplicateGuid = cursor.getString(1);
                    if (remoteGuid != null) {
                        guids.add(remoteGuid);
                    }
                    if (duplicateGuid != null) {
                        guids.add(duplicateGuid);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        revokeLinkedNotebooks(account, session, context, new ArrayList<>(guids), true);
    }

    /**
     * Renames the thumbnail store directory away and adds the renamed paths to list for later
     * deletion; it always returns true.
     */
    public static boolean collectThumbnailFiles(BaseAccount account, List<File> list) {
        ThumbnailStores.renameStoreDir(account.getUserId(), list);
        return true;
    }

    /**
     * The trash directory is chosen on the same storage root as the file, because File.renameTo
     * usually fails across filesystems. System.nanoTime names the target. Returns true and records
     * the new path only when the rename succeeds; a null or missing file returns false.
     */
    public static boolean moveFileToTrash(File file, List<File> list) {
        if (file != null && file.exists()) {
            try {
                File trashFile;
                if (file.getPath().startsWith(AppComponents.file().getInternalRoot())) {
                    trashFile = new File(AppComponents.file().getInternalTrashDir(true) + "/" + System.nanoTime());
                } else {
                    trashFile = new File(AppComponents.file().getExternalTrashDir(true) + "/" + System.nanoTime());
                }
                if (file.renameTo(trashFile)) {
                    if (list != null) {
                        list.add(trashFile);
                    }
                    return true;
                }
            } catch (Exception e) {
                LOG.error("moveFileToTrash::", e);
            }
        }
        return false;
    }

    /**
     * Reads the bitmap stored under fromGuid, deletes that entry, and writes the bitmap under
     * toGuid. Returns the deletion result rather than the write result. Equal guids, a missing
     * bitmap or a missing store return false; a throwing write also returns false after the old
     * entry is gone.
     */
    public static boolean moveThumbnailData(String fromGuid, String toGuid, boolean linked, BaseAccount account) {
        if (fromGuid.equals(toGuid)) {
            return false;
        }
        Bitmap thumbnailBitmap = getThumbnailBitmap(fromGuid, account);
        if (thumbnailBitmap == null) {
            LOG.error("moveThumbnailData() bitmap is null", null);
            return false;
        }
        DataStore thumbnailDb = openThumbnailDb(linked, account);
        if (thumbnailDb == null) {
            LOG.error("moveThumbnailData(), db is null", null);
            return false;
        }
        try {
            boolean deleted = deleteThumbnail(fromGuid, linked, account);
            thumbnailDb.putBitmap(toGuid.getBytes(), thumbnailBitmap);
            return deleted;
        } catch (Throwable t) {
            LOG.error("Cannot put thumbnail:" + toGuid, t);
            return false;
        }
    }

    /**
     * True when another linked-notebook row has the same notebook_guid as the row with this guid.
     * A failed query is logged and counts as false.
     */
    private static boolean hasOtherNotesInNotebook(BaseAccount account, String guid) {
        Cursor cursor = null;
        try {
            cursor = account.getQueryHelper().query(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, new String[]{"guid"}, "notebook_guid=(SELECT notebook_guid FROM remote_notebooks WHERE guid=?) AND guid!=?", new String[]{guid, guid}, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LOG.error("Cannot complete query", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * At the call site T is inferred as RuntimeException, so a checked exception is thrown without
     * being declared or wrapped. The RuntimeException return type lets callers write throw
     * rethrowUnchecked(t), which ends the method for the compiler.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
