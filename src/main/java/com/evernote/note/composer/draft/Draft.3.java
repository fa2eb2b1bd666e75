package com.evernote.note.composer.draft;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.evernote.note.Reminder;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ProviderContract.LinkedResourcesUris;
import com.evernote.publicinterface.ProviderContract.NoteUris;
import com.evernote.publicinterface.ProviderContract.ResourceAppDataUris;
import com.evernote.publicinterface.ProviderContract.ResourcesUris;
import com.evernote.publicinterface.ProviderContract.SnippetsUris;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.AppComponents;
import com.evernote.util.FileUtils2;
import com.obnevio.supernote.paywall.apiservice.PaywallInfoStore;

import app.broadcast.ContextDeviceKt;
import app.velvitra.VelviTraStore;
import app.data.ProviderUriMatcher;
import note.editing.EditSessionManager;
import flags.SpaceRoleFlags;
import logging.Logger2;
import app.auth.NotebookRestrictions;
import app.auth.ServiceLevel;
import app.syvotro.SyvoTroManager;
import save.SaveResult;
import usage.UsageState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Draft {
    private boolean checkPaywall;
    protected final Context context;
    protected BaseAccount account;

    @NonNull
    protected MetaInfo note;
    protected List<DraftResource> resources = null;

    protected boolean created;
    protected boolean dirty;
    protected boolean dirty2;
    protected boolean dirty3;

    protected int holdCount;

    protected boolean initialized;

    private DraftHandlerThread workerThread;

    protected boolean isActive;
    protected boolean isEnabled;
    protected String draftTitle;
    protected String lastGuid;
    protected String lastGuid2;

    protected int usn;
    protected static final Logger2 log;
    public static final int DEFAULT_STATE;

    protected static ContentValues buildNoteValues(MetaInfo note, String notebook_guid) {
        ContentValues values = new ContentValues();

        // Every call creates a fresh guid, so the values always describe a new note row.
        String guid = Evernote.randomUuid();
        values.put("guid", guid);

        values.put("notebook_guid", notebook_guid);
        values.put("created", note.getCreated());
        values.put("updated", note.getUpdated());
        values.put("note_share_date", 0);

        // usn 0 and dirty true mark the row as never synced and needing upload.
        values.put("usn", 0);

        values.put("subject_date", note.getSubjectDate());
        values.put("source_app", note.getSourceApp());
        values.put("deleted", 0);
        values.put("is_active", true);
        values.put("content_class", note.getContentClass().getValue());

        values.put("source", note.getSource());
        values.put("title", note.getTitle());
        values.put("titleQuality", note.getTitleQuality());
        values.put("author", note.getAuthor());
        values.put("source_url", note.getSourceUrl());

        values.put("place_name", note.getPlaceName());
        values.put("conflict_guid", note.getConflictNoteGuid());

        values.put("content_length", note.getContentLength());

        values.put("content_hash", note.getContentHash());
        values.put("dirty", true);
        values.put("cached", true);

        // Position and address are written together only when a position is present.
        if (note.hasPosition()) {
            note.getPosition().putPositionValues(values, false);
            note.getAddress().putAddressValues(values, false);
        }

        // Reminder dates are omitted entirely when the note has no reminder.
        if (note.hasReminder()) {
            Reminder reminder = note.getReminder();
            values.put("task_date", reminder.getTaskOrderMillis());
            values.put("task_due_date", reminder.getDueDateMillis());
            values.put("task_complete_date", reminder.getCompletionDateMillis());
        }
        if (note.hasHighestServiceLevel()) {
            values.put("highest_service_level", note.getHighestServiceLevel());
        }
        return values;

    }

    public interface SaveCallback {
        void onComplete();
    }

    public interface DraftResultCallback extends SaveCallback {
        void onBgSyncStarted(String guid);

        void onSaveFinished();

        void onSaveFailed();

        void onResult(@Nullable SaveResult result);

    }

    /**
     * Only result callbacks receive the result; plain callbacks and null are ignored.
     */
    public static void notifyCallback(SaveCallback callback, @Nullable SaveResult result) {
        if (callback instanceof DraftResultCallback) {
            ((DraftResultCallback) callback).onResult(result);
        }
    }

    public static void notifyComplete(SaveCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    private boolean hasResourceWithHash(byte[] bytes) {
        // Walks every resource with a matching hash and checks the database per match; a failed
        // query moves on to the next candidate instead of aborting.
        for (DraftResource res : resources) {
            if (Arrays.equals(bytes, res.mResourceHash)) {
                Cursor cursor = null;
                try {
                    // New notes are looked up in the linked resources table, existing ones in the
                    // resources table.
                    if (isNewNote()) {
                        cursor = account.reader().query(LinkedResourcesUris.LINKED_RESOURCES_URI,
                                new String[]{"guid"}, "note_guid=? AND hash=?",
                                new String[]{note.getGuid(), new String(bytes)}, null);
                    } else {
                        cursor = account.reader().query(ResourcesUris.RESOURCES_URI,
                                new String[]{"guid"}, "note_guid=? AND hash=?",
                                new String[]{note.getGuid(), new String(bytes)}, null);

                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        return true;
                    }
                } catch (Exception ex) {
                    // Lookup failed; go on with the next resource
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return false;
    }

    private DraftResource findMatchingResource(List<? extends DraftResource> list, DraftResource res) {
        Uri path = res.uri;
        // Ink resources are matched by hash among ink entries only, since their uri cannot
        // identify them; all others match by uri alone.
        boolean isInk = TextUtils.equals(res.mMime, "application/vnd.evernote.ink");
        for (DraftResource dr : list) {
            if (isInk) {
                if (TextUtils.equals(dr.mMime, "application/vnd.evernote.ink")) {
                    if (Arrays.equals(dr.mResourceHash, res.mResourceHash)) {
                        return dr;
                    }
                }
            } else {
                if (dr.uri.equals(path)) return dr;
            }
        }
        return null;
    }

    /**
     * Copies the snippet row and thumbnail of the referenced note onto this note. Does nothing
     * when the source note has no thumbnail bitmap.
     */
    private void copyThumbnail(Context ctx, String referenceGuid) {
        try {
            Bitmap bmp = ProviderUtils.getThumbnailBitmap(referenceGuid, account);
            if (bmp == null) return;

            Cursor cursor = null;
            try {
                cursor = account.reader().query(SnippetsUris.SNIPPETS_URI,
                        new String[]{"mime_type", "has_multiple_mime_types",
                                "res_count", "bit_mask",
                                "res_guid"},
                        "note_guid=?", new String[]{referenceGuid},
                        null);

                if (cursor != null && cursor.moveToFirst()) {
                    log.verbose("SnippetsTable.MIME_TYPE =" + cursor.getString(0), null);
                    log.verbose("SnippetsTable.HAS_MULTIPLE_MIME_TYPES =" + cursor.getInt(1), null);
                    log.verbose("SnippetsTable.RESOURCE_COUNT =" + cursor.getInt(2), null);
                    log.verbose("SnippetsTable.BITMASK =" + cursor.getInt(3), null);
                    ContentValues values = new ContentValues();
                    values.put("note_guid", note.getGuid());
                    values.put("mime_type", cursor.getString(0));
                    values.put("usn", 0);
                    values.put("has_multiple_mime_types", cursor.getInt(1));
                    values.put("res_count", cursor.getInt(2));
                    values.put("res_guid", cursor.getString(4));
                    values.putNull("res_guid");
                    values.put("bit_mask", cursor.getInt(3));

                    // Update first and insert only when no row matched, so each note keeps at most
                    // one snippet row and a repeated copy overwrites instead of duplicating.
                    int numUpdated = account.writer().update(SnippetsUris.SNIPPETS_URI,
                            values,
                            "note_guid=?",
                            new String[]{note.getGuid()});

                    if (numUpdated == 0) {
                        account.writer().insert(SnippetsUris.SNIPPETS_URI, values);
                    }

                    String mime = null;
                    try {
                        mime = cursor.getString(0);
                        // Only image and video snippets carry the thumbnail over; other types
                        // still get the snippet row.
                        if (!TextUtils.isEmpty(mime)
                                && (mime.startsWith("image") || mime.startsWith("video"))) {
                            if (ProviderUtils.putThumbnailBitmap(note.getGuid(), bmp, account)) {
                                // The broadcast is sent only when storing the bitmap succeeded,
                                // and it reports a single thumbnail at index 0 of 1.
                                Intent intent = new Intent("com.obnevio.action.THUMBNAIL_DONE");
                                intent.putExtra("note_guid", note.getGuid());
                                intent.putExtra("usn", 0);
                                intent.putExtra("index", 0);
                                intent.putExtra("count", 1);
                                ContextDeviceKt.sendOrderedEvernoteBroadcast(ctx, intent);
                            }
                        }
                    } catch (Exception e) {
                        log.error("copyThumbnailFromOriginGuid()::Cannot write thumbnail", e);
                    }
                }

            } catch (Exception e) {
                log.error("copyThumbnailFromOriginGuid()::  exception", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions escape unchanged in type but without a throws clause on this
            // method.
            throw rethrowUnchecked(thrown);
        }

    }

    private void updateServiceLevel() {
        if (!checkPaywall) {
            return;
        }
        // Nothing to recompute when the notebook did not move, the flag is clear and no level was
        // ever recorded; the stored value is left untouched.
        if (!note.isNotebookMoved() && !dirty2 && null == note.getHighestServiceLevel()) {
            return;
        }

        int serverLevel = account.getInfo().getServiceLevel().getValue();
        try {
            // An active free trial raises the level written to the note to PRO, whatever the
            // account's own level is.
            if (PaywallInfoStore.getInstance().loadInfo().getFreeTrialStatus() == UsageState.USING.getCode()) {
                serverLevel = ServiceLevel.PRO.getValue();
            }
        } catch (Exception e) {
            // A failed trial lookup keeps the account's own level, so the save goes on.
            log.error("Error getting freetrial status in paywall info.", null);
        }

        if (!TextUtils.isEmpty(lastGuid2)) {
            // Blocks the calling thread until the ownership check emits; any error, or completing
            // with no item, is treated as not being the owner.
            boolean isOwner = new VelviTraStore().isSpaceOwner(lastGuid2).onErrorReturnItem(false).blockingFirst(false);
            if (isOwner) {
                if (note.isNotebookMoved() && note.isOriginNotebookLinked()) {
                    note.setHighestServiceLevel(serverLevel);
                } else if (dirty2 || null != note.getHighestServiceLevel() && note.getHighestServiceLevel() < serverLevel) {
                    note.setHighestServiceLevel(serverLevel);
                }
            } else if (dirty2) {
                // A non-owner only gets BASIC stamped when the flag is set; otherwise the recorded
                // level is kept.
                note.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
            }
        } else {
            // Linked notes, or notes moved into a linked target notebook, get BASIC instead of the
            // account level.
            if (!note.isNotebookMoved() && note.isLinked() || note.isNotebookMoved() && note.isSuperTargetNotebookLinked()) {
                if (note.isNotebookMoved() || dirty2) {
                    note.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
                }
            } else if (!note.isUnlinkedAndRestricted()) {
                if (note.isNotebookMoved() && note.isOriginNotebookLinked()) {
                    note.setHighestServiceLevel(serverLevel);
                } else if (dirty2 || null != note.getHighestServiceLevel() && note.getHighestServiceLevel() < serverLevel) {
                    note.setHighestServiceLevel(serverLevel);
                }
            }
        }
    }

    @WorkerThread
    private void syncLockedNote(boolean isSNote, SaveCallback callback) throws Exception {
        String noteGuid = note.getGuid();
        SyvoTroManager lockManager = account.getLockManager();
        if (lockManager.isLocked(noteGuid)) {
            try {
                log.debug("lock:Draft, note is currently locked, syncing", null);
                boolean isBusinessNotebook = false;
                String notebookGuid = note.getNotebookGuid();
                NotebookRestrictions notebookRestrictions = null;

                // Business and restriction data are only needed to create the note on the server,
                // so existing notes pass false and null.
                if (isNewNote()) {
                    isBusinessNotebook = account.notebooks().isBusinessNotebook(notebookGuid);
                    notebookRestrictions = (NotebookRestrictions) NotePermissionHelper.getNotebookRestrictions(account, notebookGuid).get();
                }
                lockManager.updateServerNote(noteGuid, isNewNote(), isBusinessNotebook, isSNote, notebookGuid, notebookRestrictions);
                if (callback instanceof DraftResultCallback) {
                    ((DraftResultCallback) callback).onSaveFailed();
                }
            } catch (Throwable e) {
                // Lock sync errors, including those from the callback, are logged and not
                // rethrown.
                log.error("lock:syncnote", e);
            }
        } else {
            if (callback instanceof DraftResultCallback) {
                ((DraftResultCallback) callback).onBgSyncStarted(noteGuid);
            }
            SyncService.startSync(Evernote.getAppContext(),
                    new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP),
                    "draft note saved," + getClass().getName());
        }
    }

    /**
     * Skipped when the note is moving to a linked notebook. size and size_delta are both set to
     * the full total, e.g. a 2048 byte note writes 2048 to each.
     */
    private static void updateResourceSize(MetaInfo note, String notebook_guid,
                                           BaseAccount account, String note_guid) throws Exception {
        if (!note.isMoveToNotebookGuidLinked()) {
            long lTotal = account.notes().getTotalSize(note_guid);
            ContentValues noteUpdate = new ContentValues();
            noteUpdate.put("size", lTotal);
            noteUpdate.put("size_delta", lTotal);
            account.writer().update(NoteUris.NOTES_URI, noteUpdate,
                    "guid=?", new String[]{note_guid});
            // A null notebook guid updates only the note row.
            if (notebook_guid != null) {
                account.notebooks().updateNotebookSize(notebook_guid, lTotal);
            }
        }
    }

    /**
     * Inserts a new resource row for the note and its app data rows; returns the generated
     * resource guid. Any failure is rethrown unchecked.
     */
    private String insertResource(final String noteGuid, final DraftResource res) {
        try {
            ContentResolver resolver = Evernote.getAppContext().getContentResolver();
            String uid = Evernote.randomUuid();
            ContentValues resValues = new ContentValues();

            resValues.put("guid", uid);
            resValues.put("note_guid", noteGuid);
            resValues.put("hash", res.mResourceHash);
            resValues.put("length", res.mLength);
            resValues.put("filename", res.mFileName);
            resValues.put("cached", 1);
            resValues.put("timestamp", System.currentTimeMillis());
            resValues.put("dirty", true);
            resValues.put("has_recognition", 0);
            resValues.put("mime", res.mMime);
            resValues.put("width", res.mWidth);
            resValues.put("height", res.mHeight);
            resValues.put("usn", 0);
            resValues.put("reco_cached", false);
            resValues.put("camera_make", res.mCameraMake);
            resValues.put("camera_model", res.mCameraModel);
            resValues.put("attachment", res.mIsAttachment);
            putInkSignature(resValues, "ink_signature",
                    res.mInkSignature);

            log.info("createResource()::" + "resUri=" + res.uri + " mime=" + res.mMime + "::" + "length=" + res.mLength, null);
            // Read the image bounds when the size is not known yet
            if (res.mWidth == 0 || res.mHeight == 0) {
                if (res.mMime != null && res.mMime.toLowerCase().startsWith("image")) {
                    InputStream is = null;
                    try {
                        is = resolver.openInputStream(res.uri);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(is, null, opts);
                        // Non-positive decoded sizes keep the values already taken from the
                        // resource.
                        if (opts.outWidth > 0 && opts.outHeight > 0) {
                            resValues.put("width", opts.outWidth);
                            resValues.put("height", opts.outHeight);
                        }
                    } catch (Exception e) {
                        log.error("Unable to determine resource bounds" + e.toString(), e);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ex) {
                                //Never mind
                            }
                        }
                    }
                }
            }

            // When no file name was given one is derived from the source uri, which decides where
            // to look it up.
            if (res.mFileName == null) {

                ProviderUriMatcher m = new ProviderUriMatcher(-1);
                m.addUri("com.obnevio.evertask.yinxiangprovider", "resources/$/data", 1);
                if (m.match(res.uri) > 0) {
                    Cursor cursor = null;
                    try {
                        String u = res.uri.toString();
                        // Strips the trailing "/data" to query the resource row itself, e.g.
                        // .../resources/abc/data becomes .../resources/abc.
                        Uri noteUri = Uri.parse(u.substring(0, u.lastIndexOf("/data")));
                        cursor = account.reader().query(
                                noteUri,
                                new String[]{"filename"}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            resValues.put("filename",
                                    cursor.getString(0));
                        }
                    } catch (Exception e) {
                        log.error("Unable to determine Name", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (DisplayUtils.isMediaStoreUri(res.uri) || DisplayUtils.isDocumentsUri(res.uri) ||
                        DisplayUtils.isDownloadsUri(res.uri)) {
                    Cursor cursor = null;
                    try {
                        cursor = resolver.query(res.uri,
                                new String[]{MediaStore.MediaColumns.DISPLAY_NAME},
                                null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            resValues.put("filename",
                                    cursor.getString(0));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    // getScheme returns null for relative uris, which reaches the outer handler as
                    // well.
                    String scheme = res.uri.getScheme().toLowerCase();
                    if (scheme.equals("file")) {
                        resValues.put("filename",
                                res.uri.getLastPathSegment());
                    } else {
                        Cursor cursor = null;
                        try {
                            cursor = resolver.query(res.uri,
                                    new String[]{OpenableColumns.DISPLAY_NAME},
                                    null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                resValues.put("filename",
                                        cursor.getString(0));
                            }
                        } catch (Exception e) {
                            log.error("createResource():: Failed to read file name.", null);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            }
            // The resource row is written before its app data rows, which reference its guid.
            account.writer().insert(ResourcesUris.RESOURCES_URI, resValues);

            Bundle data = res.mAppData;
            if (data != null) {
                // Every app data value is stored as a string under the new resource guid, one row
                // per key.
                for (String key : data.keySet()) {
                    ContentValues appDataValues = new ContentValues();
                    appDataValues.put("guid", uid);
                    appDataValues.put("key", key);
                    appDataValues.put("value", data.getString(key));
                    account.writer().insert(ResourceAppDataUris.RESOURCE_APP_DATA_URI, appDataValues);
                }
            }
            return uid;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Does nothing before initialization, offline, or while any space role flag is set on the note
     * state.
     */
    private void deleteTempFiles2() {
        log.info("deleteTempFile()::mbIsInited=" + initialized, null);
        try {
            if (!initialized) {
                return;
            }
            if (isOffline() || SpaceRoleFlags.isSet(note.getNoteStateMask())) return;

            String path = AppComponents.file().getNoteFilePath(note.getGuid(), false);
            // When the note file path exists it is removed and the draft files below are left
            // alone.
            if (new File(path).exists()) {
                FileUtils2.deleteFile(path);
                return;
            }
            File file = new File(getDraftPath2(), "note-editable.html");
            if (file.exists()) {
                log.debug("discard()::deleting " + file.getPath(), null);
                file.delete();
            }
            file = new File(getDraftPath2(), "note-ce-editable.html");
            if (file.exists()) {
                log.debug("discard()::deleting " + file.getPath(), null);
                file.delete();
            }
            file = new File(getDraftPath2(), "unsaved_content.enml");
            if (file.exists()) {
                log.debug("discard()::deleting " + file.getPath(), null);
                file.delete();
            }
        } catch (Exception e) {
            log.error("deleteTempFiles()", e);
        }
    }

    /**
     * True when the note folder holds content.enml as a file, or failing that the draft backup
     * content.enml.prev. Errors are logged and reported as no draft.
     */
    public static boolean hasDraft(@NonNull BaseAccount account, String guid, boolean promoteToDraft) {
        boolean result = false;
        try {
            String path = account.files().getNotePath(guid, promoteToDraft, false);
            String fullPath = path + "/content.enml";
            File file = new File(fullPath);
            if (file.exists() && !file.isDirectory()) {
                return true;
            }

            path += "/draft/content.enml.prev";
            file = new File(path);
            if (file.exists() && !file.isDirectory()) {
                result = true;
            }
        } catch (Exception e) {
            log.error(e, null);
        }
        return result;
    }

    /**
     * Maps an IO error message to EBUSY or ENOENT by substring; null message or any other error
     * gives null.
     */
    private String errorCode(IOException ioException) {
        if (ioException.getMessage() != null && ioException.getMessage().contains("EBUSY")) {
            return "EBUSY";
        } else if (ioException.getMessage() != null && ioException.getMessage().contains("ENOENT")) {
            return "ENOENT";
        }
        return null;
    }

    public MetaInfo getNote() {
        return note;
    }

    public int getRevision() {
        // Read under the shared lock so the count matches the writers holding it.
        synchronized (lock) {
            return holdCount;
        }
    }

    public List<DraftResource> getResources(boolean reload) throws IOException {

        // Resources are reloaded under the edit lock for this note guid, which is released even if
        // preparing the content throws.
        if (resources == null || reload) {
            String noteGuid = note.getGuid();
            try {
                EditSessionManager.getInstance().lockEditing(noteGuid);
                prepareSimpleRichText();
            } finally {
                EditSessionManager.getInstance().unlockEditing2(noteGuid);
            }
        }
        // Returns a copy, so callers cannot change the draft's own list.
        return new ArrayList<>(resources);
    }

    public ArrayList<String> getPendingGuids() {
        // Returns a copy of the pending guids for the same reason.
        return new ArrayList<>(pendingGuids);
    }

    public int getStatus() {
        return usn;
    }

    @NonNull
    protected List<String> pendingGuids = new ArrayList<>();

    protected final Object lock;


}
