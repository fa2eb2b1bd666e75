package com.evernote.provider;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.edam.AttachmentHandler;
import com.evernote.android.edam.EdamClients;
import com.evernote.android.edam.ImageResourceWriter;
import com.evernote.android.edam.ResourceProvider;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.ClientHolder;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.NoteSyncHelper;
import com.evernote.client.SessionNoteClient;
import com.evernote.client.SingleNoteShareClient;
import com.evernote.client.SyncBroadcast;
import com.evernote.client.SyncService;
import com.evernote.database.type.Resource;
import com.evernote.note.Reminder;
import com.evernote.offlineSearch.SearchIndexManager;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.ResourceUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.evernote.util.FeatureFlags;
import com.evernote.util.FileUtils2;
import com.evernote.util.MemoryUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.OfflineSearchHelper;
import com.evernote.util.SystemServices;
import com.evernote.util.UpdateGuidLocks;
import com.obnevio.evertask.R;

import app.broadcast.ContextDeviceKt;
import content.ContentClass;
import app.data.ProviderUriCodes;
import app.data.ProviderWriteHelper;
import app.download.DownloadListener2;
import edam.EnhancedNoteContent;
import app.auth.EnhancedNoteContentSpec;
import app.auth.LinkedNotebook;
import app.auth.Note;
import app.auth.NotebookRestrictions;
import note.editing.EditSessionManager;
import app.tortavex.Dimensions;
import app.tortavex.EnmlRenderer;
import enml.EnmlWriter;
import errors.ErrorCode;
import errors.ServiceException;
import ink.InkRenderer;
import logging.Logger2;
import app.model3.ResourceKind;
import notestore.NoteStoreClient;
import app.space.LinkUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helper class for reading and writing files managed by the provider.
 */
public abstract class FileHelper {

    protected static final Logger2 log = Logger2.forClass(FileHelper.class);

    /**
     * Column order matters: index 2 is note_guid and index 3 is the hash blob.
     */
    private static final String[] resourceSummaryColumns = {"guid", "mime", "note_guid", "hash"};
    private static final String[] resourceSummaryColumnsAlt = { "guid", "mime", "note_guid", "hash" };

    /**
     * The order of these columns fixes the cursor indexes used in processNoteCursor.
     */
    public static final String[] noteColumns = { "guid", "usn", "cached", "content_length", "title", "task_date", "task_due_date", "task_complete_date" };

    /**
     * Matches every rendered HTML file name in a note directory.
     */
    private static final String htmlNotePattern = "^note-v.+html$";

    /**
     * Scaled HTML renders images at 240 by 240 thumbnails.
     */
    private static final Dimensions thumbnailSize = new Dimensions(240, 240);

    /**
     * Fallback helper for accounts that are not valid. Every call logs a warning, and nothing is
     * read from or written to disk.
     */
    private static final FileHelper noOpHelper = new FileHelper() {

        @Override
        public void markResourceCached(String noteGuid, String resourceGuid, String file, String mime) {
            log.warn("Called on no-op file helper", null);
        }

        @Override
        public void syncLinkedNoteContent(String noteGuid, boolean isActive, LinkedNotebook linkedNotebook) throws Exception {
            log.warn("Called on no-op file helper", null);
        }

        @Override
        public void syncNote(String noteGuid, boolean isActive, BaseSession session) throws Exception {
            log.warn("Called on no-op file helper", null);
        }

        @Override
        public boolean downloadNote(String noteGuid, boolean downloadResources) {
            log.warn("Called on no-op file helper", null);
            return false;
        }

        @Override
        public boolean downloadLinkedNote(String noteGuid) {
            log.warn("Called on no-op file helper", null);
            return false;
        }

        @Override
        public void downloadLinkedRecoData2(String noteGuid, String hash, String file)
                throws Exception {
            log.warn("Called on no-op file helper", null);
        }

        @Override
        public void downloadRecoData2(Context context, String noteGuid, String hash, File destination) throws Exception {
            log.warn("Called on no-op file helper", null);
        }

        @Override
        public void downloadNoteEntry(Context context, String noteGuid, String linkedNotebookGuid, boolean isLinked) throws Exception {
            log.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public String fetchSnippet(String noteGuid, boolean isLinked) {
            log.warn("Called on no-op file helper", null);
            return null;
        }

        @Override
        public Map<String, String> downloadSnippets(List<String> noteGuids) throws Exception {
            log.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public String getResourcePath(String noteGuid, String resourceGuid,
                boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public InputStream openEnmlStream(String noteGuid, boolean isLinked)
                throws IOException {
            log.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public InputStream openYdocStream(String noteGuid, boolean isLinked, boolean isLocal)
                throws IOException {
            log.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @NonNull
        @Override
        public String getContentPath(String noteGuid, boolean isLinked, boolean createDirs, boolean cleanDraftDir) throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getResourceFileForGuid(Context context, String resourceGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getResourcePathForGuid(String resourceGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getDraftAwareResourcePath(String noteGuid, String resHash,
                boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getDataFileName(String resourceGuid) {
            log.warn("Called on no-op file helper", null);
            return null;
        }

        @Override
        public String getYdocPath(String noteGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getDraftPath(String noteGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @NonNull
        @Override
        public String getNotePath2(String noteGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Nullable
        @Override
        public String getRecognitionPath(String noteGuid, String hash, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getFilePath(Uri uri, String mode) throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public Map<String, String> downloadLinkedSnippets(LinkedNotebook linkedNotebook, List<String> noteGuids)
                throws Exception {
            log.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public void processNoteCursor(Cursor cursor, BaseSession session, String linkedNotebookGuid, String notebookName, int position)
                throws Exception {
            log.warn("Called on no-op file helper", null);
        }
    };

    /**
     * Accounts that are not valid get a shared helper that only logs. Its path and download
     * methods throw or return null or false.
     */
    public static FileHelper forAccount(@NonNull BaseAccount account) {
        if (account.isValid()) {
            return new AccountFileHelper(account);
        } else {
            return noOpHelper;
        }
    }

    /**
     * The recognition file name for a resource hash; for example, "ab12" gives "ab12.recodata".
     */
    public static String recoDataFileName(String hash) {
        return hash + ".recodata";
    }

    static void prepareStorage() {
        // Checks free memory before a download or render starts.
        MemoryUtils.enoughMemoryToContinue2(Evernote.getAppContext());
    }

    public abstract String getResourcePath(String noteGuid, String resGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException;
    public abstract InputStream openEnmlStream(String noteGuid, boolean isLinked) throws IOException;
    public abstract InputStream openYdocStream(String noteGuid, boolean isLinked, boolean isLocal) throws IOException;
    public abstract void markResourceCached(String noteGuid, String resourceGuid, String file, String mime);
    public abstract void downloadNoteEntry(Context context, String noteGuid, String linkedNotebookGuid, boolean isLinked) throws Exception;
    public abstract String fetchSnippet(String noteGuid, boolean isLinked);
    public abstract void processNoteCursor(Cursor cursor, BaseSession session, String linkedNotebookGuid, String notebookName, int position) throws Exception;
    public abstract boolean downloadLinkedNote(String noteGuid);
    public abstract void syncLinkedNoteContent(String noteGuid, boolean isActive, LinkedNotebook linkedNotebook) throws Exception;
    public abstract void downloadLinkedRecoData2(String noteGuid, String hash, String file) throws Exception;
    public abstract Map<String, String> downloadLinkedSnippets(LinkedNotebook linkedNotebook, List<String> noteGuids) throws Exception;
    public abstract boolean downloadNote(String noteGuid, boolean downloadResources);
    public abstract void syncNote(String noteGuid, boolean isActive, BaseSession session) throws Exception;
    public abstract void downloadRecoData2(Context context, String noteGuid, String hash, File destination) throws Exception;
    public abstract Map<String, String> downloadSnippets(List<String> noteGuids) throws Exception;
    @NonNull
    public abstract String getContentPath(String noteGuid, boolean isLinked, boolean createDirs, boolean cleanDraftDir) throws FileNotFoundException;
    public abstract String getDraftPath(String noteGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException;
    @NonNull
    public abstract String getNotePath2(String noteGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException;
    public abstract String getYdocPath(String noteGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException;
    public abstract String getFilePath(Uri uri, String mode) throws FileNotFoundException;
    @Nullable
    public abstract String getRecognitionPath(String noteGuid, String hash, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException;
    public abstract String getDataFileName(String resourceGuid);
    public abstract String getDraftAwareResourcePath(String noteGuid, String resHash, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException;
    public abstract String getResourcePathForGuid(String resourceGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException;
    public abstract String getResourceFileForGuid(Context context, String resourceGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException;

    private static final class AccountFileHelper extends FileHelper {

        private final BaseAccount account;
        /**
         * The account info is read once at construction and used for sessions and paths.
         */
        private final AppAccountInfo accountInfo;

        AccountFileHelper(BaseAccount account) {
            this.account = account;
            // The account info is captured once here.
            this.accountInfo = account.getInfo();
        }

        /**
         * Renders the ink resource next to its data file as a PNG, unless it is already there.
         */
        private File renderInkFile(String lockKey, File resourceFile, String resourcePath) throws FileNotFoundException {
            File inkFile;
            try {
                EditSessionManager.getInstance().lockEditing(lockKey);
                // The ink PNG sits beside the data file as "<name>ink.png".
                inkFile = new File(resourceFile.getParent(), resourceFile.getName() + "ink.png");
                // The PNG is rendered only when no readable regular file exists at that name, so
                // an existing rendering is reused.
                if (!inkFile.canRead() || !inkFile.isFile()) {
                    FileInputStream in = new FileInputStream(resourcePath);
                    FileOutputStream out = new FileOutputStream(inkFile);
                    try {
                        Display defaultDisplay = SystemServices.getWindowManager(Evernote.getAppContext()).getDefaultDisplay();
                        // The render size is the larger screen side scaled by 0.95, with a floor
                        // of 480. For example, a 1080×1920 display gives 1824, and a 400×450
                        // display gives 480.
                        int maxSize = Math.max((int) (Math.max(defaultDisplay.getWidth(),
                                defaultDisplay.getHeight()) * 0.95), 480);
                        new InkRenderer(in, maxSize).render(out);
                        log.info("Wrote ink file: " + inkFile, null);
                    } catch (Throwable t) {
                        log.info("Failed to render ink file:" + resourceFile, t);
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                        try {
                            out.getFD().sync();
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } finally {
                try {
                    EditSessionManager.getInstance().unlockEditing2(lockKey);
                } catch (IOException e) {
                }
            }
            // The PNG path is returned whether or not rendering worked.
            return inkFile;
        }

        /**
         * The file is fetched by hash only when it does not exist yet. A single-note-share session
         * is used when one covers the note. Errors are logged and rethrown, and the partial file is deleted.
         */
        private void downloadHistoryResource(String noteGuid, String resHash, String path) throws Exception {
            Context context = Evernote.getAppContext();
            File file = new File(path);
            if (file.exists()) {
                log.debug("##### downloadHistoryResourceIfNeededV2 exists --- " + file.getPath(), null);
                return;
            }
            log.debug("##### downloadHistoryResourceIfNeededV2 not exists --- " + file.getPath(), null);
            FileOutputStream stream = null;
            NoteStoreConnection connection = null;
            try {
                stream = new FileOutputStream(file);
                EvernoteSession evernoteSession = EvernoteService.getSession(context, accountInfo);
                BaseSession session = evernoteSession;
                BaseSession singleSession = evernoteSession.getSingleSessionWithNoteIfSingleNoteShare(noteGuid);
                if (singleSession != null) {
                    session = singleSession;
                }
                connection = session.getSyncConnection();
                log.debug("##### downloadHistoryResourceIfNeededV2  ---noteGuid: " + noteGuid
                        + ",,,resHash: " + resHash, null);
                // The whole resource is written in one call.
                stream.write(session.getResourceByHash(connection, noteGuid, resHash));
            } catch (Exception ex) {
                EvernoteProvider.LOG.error("downloadRecoData()::error=", ex);
                FileUtils2.deleteQuietly(file);
                throw ex;
            } finally {
                if (connection != null) {
                    connection.shutdown();
                }
                // The stream is synced before it is closed.
                if (stream != null) {
                    try {
                        stream.getFD().sync();
                        stream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        private void downloadLinkedNoteResources(String noteGuid, String clause) throws Exception {
            // The optional clause is joined with AND before the note filter. For example, "mime
            // LIKE 'image/%'" gives "mime LIKE 'image/%' AND note_guid=?". An empty clause selects
            // all resources of the note.
            String selection = (!TextUtils.isEmpty(clause) ? clause + " AND " : "") + "note_guid=?";
            Cursor cursor = account.getQueryHelper().query(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI,
                    new String[]{"cached", "guid", "mime", "note_guid", "linked_notebook_guid"}, selection,
                    new String[]{noteGuid}, null);
            if (null == cursor) return;
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String resourceGuid = cursor.getString(1);
                        boolean cached = cursor.getInt(0) > 0;
                        // The path is resolved without creating any directory.
                        String filePath = getResourcePathForGuid(resourceGuid, true, false);
                        // A resource is fetched when its file is missing or its row is not marked
                        // cached. A null path means the resource row was not found, and it is
                        // skipped.
                        if (null != filePath && (!new File(filePath).exists() || !cached)) {
                            // Passes note_guid, resource GUID and mime, read from columns 3, 1 and
                            // 2.
                            downloadResourceFile(cursor.getString(3), resourceGuid, cursor.getString(2), filePath);
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }

        /**
         * Downloads a linked notebook resource into a temp file and moves it to {@code path}.
         */
        private void downloadResourceFile(String noteGuid, String resGuid, String mime, String path) throws Exception {
            Context context = Evernote.getAppContext();
            EvernoteSession session = EvernoteService.getSession(context, this.accountInfo);
            // The linked notebook is needed to open a session.
            LinkedNotebook linkedNotebook = account.notebookUtil().getLinkedNotebook(noteGuid);
            if (linkedNotebook == null) {
                throw new IOException("Cannot find linked notebook for note, guid: " + noteGuid);
            }
            FileHelper.prepareStorage();
            // The temp file lives outside the note directory until the final move.
            File tmpFile = DisplayUtils.createTempFile();
            boolean failed = false;
            FileOutputStream os = null;
            BufferedOutputStream bos = null;
            PowerManager.WakeLock wakeLock = null;
            try {
                BaseSession linkedNotebookSession = session.getLinkedNotebookSession(context, linkedNotebook);
                os = new FileOutputStream(tmpFile);
                bos = new BufferedOutputStream(os);
                wakeLock = ((PowerManager) context.getSystemService("power"))
                        .newWakeLock(1, "Evernote:SyncService");
                // A wake lock keeps the CPU awake while the resource streams. It is released in
                // the inner finally, even if closing the file throws.
                wakeLock.acquire();
                linkedNotebookSession.readResourceData(resGuid, bos);
                ContentValues values = new ContentValues();
                values.put("cached", Boolean.TRUE);
                // The data is flushed and synced before the database marks the resource cached and
                // the ink signature is computed from the temp file. os is set to null so the
                // finally block does not close it twice.
                bos.flush();
                os.getFD().sync();
                os.close();
                os = null;
                // Ink detection uses the temp file, before it is moved.
                ProviderUtils.addInkSignatureIfApplicable(values, noteGuid, tmpFile.getAbsolutePath(), mime, true);
                // Only the linked resources table is updated.
                account.getWriteHelper().update(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, values, "guid=?",
                        new String[]{resGuid});
            } catch (Exception ex) {
                log.info("Linked notebook, " + linkedNotebook.getGuid() + " is no longer shared.", ex);
                if (SyncService.isRevokedError(ex)) {
                    SyncService.requestSync(Evernote.getAppContext(), null,
                            "linked notebook revoked(3)," + AccountFileHelper.class.getName());
                }
                failed = true;
                throw ex;
            } finally {
                try {
                    if (os != null) {
                        if (bos != null) {
                            bos.flush();
                        }
                        os.getFD().sync();
                        os.close();
                        if (failed) {
                            FileUtils2.deleteQuietly(tmpFile);
                        }
                    }
                } finally {
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }
            }
            // The move into the final path runs under the note's edit lock. A failed move deletes
            // the destination and is not rethrown, so the database may still say cached while the
            // file is missing.
            try {
                EditSessionManager.getInstance().lockEditing(noteGuid);
                FileUtils2.moveFile(tmpFile, new File(path));
            } catch (Exception e) {
                // The error is swallowed after cleanup.
                FileUtils2.deleteQuietly(new File(path));
            } finally {
                EditSessionManager.getInstance().unlockEditing2(noteGuid);
            }
            log.debug("Wrote resource file: " + path, null);
        }

        /**
         * Column order here is note_guid, cached, dirty, mime.
         */
        private void downloadLinkedResourceIfNeeded(String resGuid, String path) throws Exception {
            Cursor cursor = null;
            try {
                cursor = account.getQueryHelper().query(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI,
                        new String[]{"note_guid", "cached", "dirty", "mime"}, "guid=?", new String[]{resGuid}, null);
                // A missing row is logged, not thrown.
                if (cursor != null && cursor.moveToFirst()) {
                    // A dirty resource keeps its local file.
                    if (cursor.getInt(2) > 0) {
                        log.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                        return;
                    }
                    boolean cached = cursor.getInt(1) > 0;
                    if (!new File(path).exists() || !cached) {
                        log.debug("Syncing resource: " + resGuid + "...", null);
                        // Creates the note directory so the moved file has a parent.
                        getNotePath2(cursor.getString(0), true, true);
                        downloadResourceFile(cursor.getString(0), resGuid, cursor.getString(3), path);
                    }
                } else {
                    log.error("Couldn't find resource with guid=" + resGuid + " in DB", null);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        private void downloadLinkedNoteResourceByHash(String noteGuid, String hash, String path) throws Exception {
            Cursor cursor = null;
            try {
                NoteQueryHelper queryHelper = account.getQueryHelper();
                Uri uri = ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI;
                // Column order here is cached, guid, dirty, mime.
                String[] projection = {"cached", "guid", "dirty", "mime"};
                String[] selectionArgs = new String[2];
                selectionArgs[0] = noteGuid;
                selectionArgs[1] = hash;
                cursor = queryHelper.query(uri, projection, "note_guid=? AND lower(hex(hash)) =?", selectionArgs, null);
                // A missing row is logged, not thrown.
                if (cursor != null && cursor.moveToFirst()) {
                    // A dirty resource keeps its local file.
                    if (cursor.getInt(2) > 0) {
                        log.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                        return;
                    }
                    boolean cached = cursor.getInt(0) > 0;
                    if (!new File(path).exists() || !cached) {
                        // Downloads by GUID, taken from column 1.
                        log.debug("Syncing linked resource, noteguid: " + noteGuid + ", hash: " + hash + "...", null);
                        // Creates the note directory so the moved file has a parent.
                        getNotePath2(noteGuid, true, true);
                        downloadResourceFile(noteGuid, cursor.getString(1), cursor.getString(3), path);
                    }
                } else {
                    log.error("Couldn't find resource with note guid=" + noteGuid + " hash=" + hash + " in DB", null);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        private void downloadNoteResourcesOfType(String noteGuid, String clause, boolean sync) throws Exception {
            String selection = (!TextUtils.isEmpty(clause) ? clause + " AND " : "") + "note_guid=?";
            // Column order here is cached, guid, mime.
            Cursor cursor = account.getQueryHelper().query(ProviderContract.ResourcesUris.RESOURCES_URI,
                    new String[]{"cached", "guid", "mime"}, selection, new String[]{noteGuid}, null);
            if (null == cursor) return;
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String resourceGuid = cursor.getString(1);
                        boolean cached = cursor.getInt(0) > 0;
                        String filePath = getResourcePathForGuid(resourceGuid, false, false);
                        if (null != filePath && (!new File(filePath).exists() || !cached)) {
                            // A synchronous call blocks until the data is on disk.
                            downloadResourceData(resourceGuid, filePath, cursor.getString(2), sync, noteGuid);
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }

        /**
         * Downloads the listed resources of a note that are neither cached nor dirty; empties {@code hashes}.
         */
        private void downloadNoteResourcesByHash(String noteGuid, ArrayList<String> hashes) throws Exception {
            HashMap<String, ResourceInfo> missing = new HashMap<>();
            int size = hashes.size();
            // Builds one placeholder per hash for the IN list. For example, three hashes give
            // "(?,?,?)". With no hashes the list is "()".
            StringBuilder builder = new StringBuilder().append('(');
            if (size > 0) {
                builder.append('?');
            }
            for (int i = 1; i < size; i++) {
                builder.append(",?");
            }
            String placeholders = builder.append(')').toString();
            // Argument 0 is the note GUID and the hashes follow in list order, matching
            // "note_guid=? AND … IN (…)".
            String[] selectionArgs = new String[size + 1];
            selectionArgs[0] = noteGuid;
            for (int i = 0; i < size; i++) {
                selectionArgs[i + 1] = hashes.get(i);
            }
            Cursor cursor = account.getQueryHelper().query(ProviderContract.ResourcesUris.RESOURCES_URI,
                    new String[]{"cached", "hash", "guid", "dirty", "mime"},
                    "note_guid=? AND lower(hex(hash) ) IN " + placeholders, selectionArgs, null);
            // A null cursor returns without clearing the caller's list.
            if (cursor == null) {
                // Nothing is downloaded when the query fails.
                return;
            }
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String hash = EdamClients.toHex(cursor.getBlob(1));
                        boolean cached = cursor.getInt(0) > 0;
                        String resourceGuid = cursor.getString(2);
                        // Only rows that are neither dirty nor cached are candidates. A draft copy
                        // of the data file is preferred over the note directory copy, and a file
                        // already on disk is never fetched again.
                        if (cursor.getInt(3) == 0 && !cached) {
                            // The note directory is not created here.
                            String notePath = getNotePath2(noteGuid, false, false);
                            String fileName = getDataFileName(hash);
                            String path;
                            if (new File(notePath + "/draft/" + fileName).exists()) {
                                path = notePath + "/draft/" + fileName;
                            } else {
                                path = notePath + "/" + fileName;
                            }
                            if (!new File(path).exists()) {
                                missing.put(hash, new ResourceInfo(resourceGuid, path, cursor.getString(4)));
                            }
                        }
                        cursor.moveToNext();
                    }
                }
                // Downloads run in the caller's hash order. Hashes with no candidate row are
                // skipped, and a duplicated hash downloads only once because the map is keyed by
                // hash.
                for (String hash : hashes) {
                    ResourceInfo info = missing.get(hash);
                    if (info == null) {
                        continue;
                    }
                    // Queued in the background.
                    downloadResourceData(info.guid, info.path, info.mime, false, noteGuid);
                }
            } finally {
                cursor.close();
                // The caller's list is always emptied, even when the query or a download throws.
                hashes.clear();
            }
        }

        /**
         * Downloads a resource of a note, synchronously or in the background.
         */
        private void downloadResourceData(final String resGuid, final String path, final String mime, boolean sync,
                final String noteGuid) throws Exception {
            FileHelper.prepareStorage();
            EvernoteSession evernoteSession = EvernoteService.getSession(Evernote.getAppContext(), accountInfo);
            BaseSession session = evernoteSession;
            HashMap<String, Object> extras = new HashMap<>();
            SingleNoteShareClient shareClient = account.getSingleNoteShareClient();
            // The share is looked up by note GUID.
            LinkUtils.NoteLocator share = shareClient.getNoteShareInfo(noteGuid);
            // A single-note share takes precedence over a public note link. Both switch to a
            // dedicated session and pass their URL to the download manager in the extras.
            if (share != null) {
                extras.put("SINGLE_NOTE_STORE_URL", share.noteStoreUrl);
                session = evernoteSession.getSingleSession(share.noteStoreUrl, share.noteGuid);
            } else {
                PublicNoteUrl url = shareClient.getPublicNoteUrl(noteGuid);
                if (url != null) {
                    session = evernoteSession.getSingleSessionForPublicNote(url);
                    extras.put("PUBLIC_NOTE_URL", url.getUri().toString());
                }
            }
            extras.put("note_guid", noteGuid);
            // The URL depends on which session was chosen above.
            String noteResourceURL = session.getNoteResourceURL(resGuid);
            long startTime = System.nanoTime();
            // A sync download marks the resource cached and restarts indexing before returning. An
            // async download does so only when its listener sees state 20; other states are
            // ignored.
            if (sync) {
                account.getDownloadManager().download(Uri.parse(noteResourceURL), path, extras);
                System.nanoTime();
                markResourceCached(noteGuid, resGuid, path, mime);
                SearchIndexManager.INSTANCE.startSearchIndex(true, true);
            } else {
                // The listener marks the resource cached only after the download.
                account.getDownloadManager().downloadAsync(Uri.parse(noteResourceURL), path, new DownloadListener2() {
                    @Override
                    public void onComplete(Uri uri, int state, Object tag, long bytes, Object[] args) {
                        System.nanoTime();
                        if (state == 20) {
                            try {
                                AccountFileHelper.this.markResourceCached(noteGuid, resGuid, path, mime);
                                SearchIndexManager.INSTANCE.startSearchIndex(true, true);
                            } catch (Exception ex) {
                                EvernoteProvider.LOG.error("async download exception:", ex);
                            }
                        }
                    }
                }, null, extras);
            }
        }

        private void downloadResourceIfNeeded(String resGuid, String path) throws Exception {
            Cursor cursor = null;
            try {
                cursor = account.getQueryHelper().query(ProviderContract.ResourcesUris.RESOURCES_URI,
                        new String[]{"cached", "guid", "note_guid", "has_recognition", "reco_cached", "dirty",
                                "mime"}, "guid=?", new String[]{resGuid}, null);
                // A missing row is logged, not thrown.
                if (cursor != null && cursor.moveToFirst()) {
                    // Column 5 is "dirty". A dirty resource has local edits, so the local file is
                    // kept and nothing is downloaded.
                    if (cursor.getInt(5) > 0) {
                        log.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                        return;
                    }
                    // Column 0 is "cached"; the name lookup gives the same index as the projection
                    // order.
                    boolean cached = cursor.getInt(cursor.getColumnIndex("cached")) > 0;
                    if (!new File(path).exists() || !cached) {
                        log.debug("Syncing resource: " + resGuid + "...", null);
                        // Creates the note directory before the download writes into it.
                        getNotePath2(cursor.getString(2), false, true);
                        boolean enablePickSearchIndex = OfflineSearchHelper.isOfflineSearchEnabled();
                        // Offline search indexing is paused around the synchronous download and
                        // resumed after it. If the download throws, the resume request is not
                        // sent.
                        if (enablePickSearchIndex) {
                            Intent intent = new Intent("com.obnevio.action.PAUSE_SEARCH_INDEXING");
                            AppComponents.accountManager().putAccountInIntent(intent, account);
                            EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                        }
                        // Passes the GUID, the mime from column 6 and the note from column 2.
                        downloadResourceData(cursor.getString(1), path, cursor.getString(6), true, cursor.getString(2));
                        if (enablePickSearchIndex) {
                            Intent intent = new Intent("com.obnevio.action.RESUME_SEARCH_INDEXING");
                            AppComponents.accountManager().putAccountInIntent(intent, account);
                            EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                        }
                    }
                } else {
                    log.error("Couldn't find resource with guid=" + resGuid + " in DB", null);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        private void downloadNoteResourceByHash(String noteGuid, String hash, String path) throws Exception {
            Cursor cursor = null;
            try {
                cursor = account.getQueryHelper().query(ProviderContract.ResourcesUris.RESOURCES_URI,
                        new String[]{"cached", "guid", "dirty", "mime"},
                        "note_guid=? AND lower(hex(hash)) =?", new String[]{noteGuid, hash}, null);
                // A missing row is logged, not thrown.
                if (cursor != null && cursor.moveToFirst()) {
                    // A dirty resource keeps its local file.
                    if (cursor.getInt(2) > 0) {
                        log.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                        return;
                    }
                    boolean cached = cursor.getInt(0) > 0;
                    if (!new File(path).exists() || !cached) {
                        log.debug("Syncing resource, noteguid: " + noteGuid + ", hash: " + hash + "...", null);
                        // Creates the note directory before the download writes into it.
                        getNotePath2(noteGuid, false, true);
                        // Downloads by GUID, taken from column 1.
                        downloadResourceData(cursor.getString(1), path, cursor.getString(3), true, noteGuid);
                    }
                } else {
                    log.error("Couldn't find resource with note guid=" + noteGuid + " hash=" + hash + " in DB", null);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @NonNull
        private String getEnmlPath(String mode, String noteGuid, boolean isLinked) throws IOException {
            return prepareEnmlPath(mode, noteGuid, isLinked, false, false);
        }

        @NonNull
        private String prepareEnmlPath(String mode, String noteGuid, boolean isLinked, boolean isYdoc,
                boolean isLocal) throws IOException {
            log.debug("Fetching the ENML path for "
                    + noteGuid + ", mode = " + mode + " isLinked = " + isLinked
                    + " isYDoc = " + isYdoc, null);
            // Any mode containing "w" creates the note directories. Read-only modes leave the file
            // system untouched until a download is needed.
            String filePath = getContentFilePath(noteGuid, isLinked, mode.contains("w"), false, isYdoc, isLocal);
            boolean isExistLocal = new File(filePath).exists();
            boolean isEnmlCached = isEnmlCached(noteGuid, isLinked);
            log.debug("fileExists ? " + isExistLocal + ", isEnmlCached? " + isEnmlCached, null);
            // Only plain read mode triggers a download, and only when the file is missing or the
            // note row is not marked cached. A local ydoc never triggers one, because it exists
            // only on the device.
            if (mode.equals("r") && (!isExistLocal || !isEnmlCached) && (!isYdoc || !isLocal)) {
                getNotePath2(noteGuid, true, true);
                // Linked and personal notes use different download paths. A false return from
                // either becomes FileNotFoundException, so callers never get a path to content
                // that failed to arrive.
                if (isLinked ? !downloadLinkedNote(noteGuid) : !downloadNote(noteGuid, false)) {
                    throw new FileNotFoundException("Failed to download ENML for note, guid: " + noteGuid + ", linked: " + isLinked);
                }
            }
            return filePath;
        }

        /**
         * Renders the note's ENML to an HTML file (cached per hash list) and returns its path.
         */
        private String downloadNoteEnml(String noteGuid, boolean isLinked, List<String> enmlHashList,
                boolean scaled, boolean useContentClassStyle, ArrayList<String> mediaHashList) throws IOException {
            Context context = Evernote.getAppContext();
            try {
                // Rendering holds the note's edit lock so the ENML and resources cannot be
                // replaced while they are being read. The lock is released in the outer finally,
                // even when the cached HTML is reused.
                EditSessionManager.getInstance().lockEditing(noteGuid);
                List<String> enmlHashList2 = (enmlHashList == null) ? new ArrayList<String>() : enmlHashList;
                // The file name encodes the hash list, so each distinct list gets its own cached
                // HTML. For example, the list [a, b] and the scaled flag give
                // "note-v5-8-0-<hashCode of "[a, b]">scaled.html". An empty or null list always
                // maps to the same name.
                String htmlFileName = "note-v5-8-0-" + Integer.toString(enmlHashList2.toString().hashCode())
                        + (scaled ? "scaled" : "") + ".html";
                String notePath = getNotePath2(noteGuid, isLinked, false);
                File htmlTempFile = new File(notePath, htmlFileName);
                // The HTML is rebuilt only when no file with this exact name exists. In that case
                // every older "note-v…html" in the note directory is deleted first, so at most one
                // rendered variant stays on disk.
                if (!htmlTempFile.exists()) {
                    File dirFile = new File(notePath);
                    if (dirFile.exists()) {
                        // The pattern matches every rendered HTML name, including other scaled or
                        // unscaled variants. Switching between them always forces a fresh render.
                        final Pattern pattern = Pattern.compile(htmlNotePattern);
                        File[] files = dirFile.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return pattern.matcher(filename).find();
                            }
                        });
                        if (files != null) {
                            for (File file : files) {
                                if (file != null) {
                                    log.debug("deleting old version file=" + file.getName(), null);
                                    file.delete();
                                }
                            }
                        }
                    }

                    // cleanDraftDir is true here, so rendering may delete an unused draft
                    // directory before the ENML is read.
                    File enmlFile = new File(getContentPath(noteGuid, isLinked, false, true));
                    // Rendering needs a readable ENML file.
                    if (!enmlFile.isFile() || !enmlFile.canRead()) {
                        throw new FileNotFoundException("ENML file at: " + enmlFile + " does not exist.");
                    }

                    SQLiteOpenHelper db = account.getDatabase();
                    ArrayList<Resource> resourceArrayList = new ArrayList<Resource>();
                    Cursor cursor;
                    if (isLinked) {
                        cursor = db.getWritableDatabase().query(
                                "linked_resources", null,
                                "note_guid= ?", new String[]{noteGuid}, null, null, null);
                    } else {
                        cursor = db.getWritableDatabase().query(
                                "resources", null,
                                "note_guid=?", new String[]{noteGuid}, null, null, null);
                    }
                    // A null cursor renders the note with no resources.
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                while (!cursor.isAfterLast()) {
                                    Resource resource = new Resource(cursor, isLinked);
                                    resourceArrayList.add(resource);
                                    cursor.moveToNext();
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    Writer enmlWriter = null;
                    try {
                        EnmlWriter writer = new EnmlWriter();
                        EnmlRenderer renderer;
                        if (scaled) {
                            renderer = new ImageResourceWriter(new ResourceProvider(context, resourceArrayList, isLinked, account), new AttachmentHandler(context), thumbnailSize);
                        } else {
                            renderer = new EnmlRenderer(new ResourceProvider(context, resourceArrayList, isLinked, account), new AttachmentHandler(context));
                        }
                        // The buffer is about 1.3 times the ENML size and capped at 64 KiB. A
                        // zero-length file also gets 64 KiB. For example, a 10,000-byte ENML file
                        // gives a 13,000-char buffer, and a 60,000-byte file is capped at 65536.
                        int writerBufferSize = (int) (enmlFile.length() * 1.3f);
                        if (writerBufferSize >= 65536 || writerBufferSize == 0) {
                            writerBufferSize = 65536;
                        }
                        enmlWriter = new BufferedWriter(new FileWriter(htmlTempFile), writerBufferSize);
                        if (!useContentClassStyle) {
                            enmlWriter.append(CrashReporter.readRawResource(context, R.raw.note_style));
                        } else {
                            enmlWriter.append(CrashReporter.readRawResource(context, R.raw.note_style_content_class));
                        }
                        // Hashes are prepared only when the list is not empty.
                        if (enmlHashList2.size() > 0) {
                            writer.prepareHashes(enmlFile, enmlHashList2);
                        }
                        writer.write(enmlFile, renderer, enmlWriter);
                        // The caller's list receives the media hashes the renderer found.
                        if (mediaHashList != null) {
                            mediaHashList.addAll(renderer.getMediaHashes());
                        }
                        // The style resource written above opens the document; this closes it. The
                        // body is written only by EnmlWriter, so on failure the partial file is
                        // deleted and replaced by an IOException.
                        enmlWriter.append("</body></html>");
                        enmlWriter.flush();
                        enmlWriter.close();
                    } catch (Exception e) {
                        log.error("getHTMLNote()::error in generating HTML file", e);
                        htmlTempFile.delete();
                        throw new IOException();
                    } finally {
                        if (null != enmlWriter) {
                            try {
                                enmlWriter.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                return htmlTempFile.getAbsolutePath();
            } finally {
                EditSessionManager.getInstance().unlockEditing2(noteGuid);
            }
        }

        private boolean isEnmlCached(String noteGuid, boolean isLinked) throws IOException {
            Cursor cursor = null;
            try {
                SQLiteOpenHelper db = account.getDatabase();
                // Linked and personal notes keep their cached flag in different tables.
                cursor = ProviderQueries.query(isLinked ? "linked_notes" : "notes").columns("cached")
                        .where("guid=?").args(noteGuid).query(db.getWritableDatabase());
                if (null != cursor && cursor.moveToFirst()) {
                    // A missing row counts as not cached.
                    return cursor.getInt(0) > 0;
                }
            } finally {
                if (null != cursor) cursor.close();
            }
            // Reached when no row exists or the cursor is null.
            return false;
        }

        /**
         * Downloads the note content (ENML, or the base64 RTE content for ydoc notes) unless it is cached.
         */
        private void downloadNoteContent(String noteGuid, BaseSession session, boolean isLinked,
                boolean isCached, boolean isYdoc) throws Exception {
            FileOutputStream os = null;
            File dstFile = null;
            try {
                // RTE notes store remote content under the ydoc directory.
                String targetPath = isYdoc ? getYdocPath(noteGuid, isLinked, true) + "/remote_content.ydoc"
                        : getNotePath2(noteGuid, isLinked, true) + "/content.enml";
                File targetFile = new File(targetPath);
                // A note marked cached is re-downloaded only if its file has gone missing.
                if (isCached) {
                    if (targetFile.exists()) {
                        EvernoteProvider.LOG.debug("Content file is cached: " + noteGuid, null);
                        return;
                    }
                    EvernoteProvider.LOG.debug("Content marked as cached, but file missing: " + noteGuid, null);
                }
                FileHelper.prepareStorage();
                // The temp name carries the current time in milliseconds to keep parallel
                // downloads from sharing a file.
                String tmpPath = AppComponents.file().getTempPath(accountInfo.getAccountNumber())
                        + (isYdoc ? "tmp_ydoc_" : "/tmp_enml_") + System.currentTimeMillis();
                dstFile = new File(tmpPath);
                os = new FileOutputStream(dstFile);
                BufferedOutputStream bos = new BufferedOutputStream(os);
                // For RTE notes the server's RTE content is stored base64-encoded. When the server
                // returns none, an empty file still replaces the target.
                if (isYdoc) {
                    EnhancedNoteContentSpec spec = new EnhancedNoteContentSpec();
                    spec.setGuid(noteGuid);
                    spec.setIncludeRteContent(true);
                    EnhancedNoteContent enc = session.getSyncConnection().getClient()
                            .getEnhancedNoteContent(session.getAuthenticationToken(), spec);
                    if (enc != null && enc.getRteContent() != null) {
                        bos.write(Base64.encode(enc.getRteContent(), Base64.DEFAULT));
                    } else {
                        EvernoteProvider.LOG.info("Get rte content error.", null);
                    }
                } else {
                    session.readNoteContent(noteGuid, bos);
                }
                bos.flush();
                os.getFD().sync();
                os.close();
                // The old content file is deleted before the rename because File.renameTo may fail
                // when the target exists. The download is fully written and synced to the temp
                // file first, so a failed download leaves the old content in place.
                boolean deleted = targetFile.delete();
                EvernoteProvider.LOG.info("Deleted old content:" + deleted, null);
                if (!dstFile.renameTo(targetFile)) {
                    throw new IOException("Failed to rename temp to final file");
                }
                EvernoteProvider.LOG.debug("Download content: wrote content file: " + targetFile.getPath(), null);
            } catch (Exception ex) {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The partial temp file is deleted and the error is rethrown.
                if (dstFile != null) {
                    FileUtils2.deleteQuietly(dstFile);
                }
                throw ex;
            }
        }

        private void writeSnippet(String noteGuid, String snippet) {
            // A null snippet writes nothing. The snippets row is updated in place, and a row with
            // usn 0 is inserted only when none exists.
            if (null == snippet) return;
            ContentValues values = new ContentValues();
            values.put("snippet", snippet);
            ProviderWriteHelper writeHelper = account.getProviderWriteHelper();
            Uri uri = ProviderContract.SnippetsUris.SNIPPETS_URI;
            if (writeHelper.update(uri, values, "note_guid=?", new String[]{noteGuid}) == 0) {
                values.put("note_guid", noteGuid);
                values.put("usn", 0);
                account.getWriteHelper().insert(uri, values);
            }
        }

        private void saveSnippets(Map<String, String> snippetMap, boolean isLinked) {
            if (null == snippetMap) return;
            for (Map.Entry<String, String> entry : snippetMap.entrySet()) {
                // A null snippet from the server is stored as an empty string so the row is still
                // created.
                String snippet = entry.getValue() == null ? "" : entry.getValue();
                writeSnippet(entry.getKey(), snippet);
                log.debug("Downloaded snippets for " + (isLinked ? "linked " : "") + "guid=" + entry.getKey(), null);
            }
        }

        @Override
        public String getResourcePath(String noteGuid, String resGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            // This path ignores any draft copy of the resource.
            return getNotePath2(noteGuid, isLinked, createIfNeeded) + "/" + getDataFileName(resGuid);
        }

        @Override
        public InputStream openEnmlStream(String noteGuid, boolean isLinked) throws IOException {
            // Read mode may download the ENML before the stream is opened.
            String enmlPath = prepareEnmlPath("r", noteGuid, isLinked, false, false);
            return new FileInputStream(enmlPath);
        }

        @Override
        public InputStream openYdocStream(String noteGuid, boolean isLinked, boolean isLocal) throws IOException {
            // A local ydoc is opened without any download.
            String ydocPath = prepareEnmlPath("r", noteGuid, isLinked, true, isLocal);
            return new FileInputStream(ydocPath);
        }

        @Override
        public void markResourceCached(String noteGuid, String resGuid, String filePath, String mime) {
            SQLiteDatabase db;
            try {
                // Without a database, nothing is marked cached.
                db = account.getDatabase().getWritableDatabase();
            } catch (IOException e) {
                log.error("failed to get database", e);
                return;
            }
            ContentValues values = new ContentValues();
            // The cached flag is written together with any ink signature.
            values.put("cached", true);
            ProviderUtils.addInkSignatureIfApplicable(values, noteGuid, filePath, mime, false);
            // The ink signature is computed from the file at filePath before the row is updated.
            int cnt = db.update("resources", values, "guid=?", new String[]{resGuid});
            Context context = Evernote.getAppContext();
            // Observers are notified only for the current account, and only when a row was
            // actually updated.
            if (cnt > 0 && account.equals(AppComponents.accountManager().getCurrentAccount())) {
                context.getContentResolver().notifyChange(ProviderContract.ResourcesUris.RESOURCES_URI, null);
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(6);
        }

        @Override
        @WorkerThread
        public void downloadNoteEntry(Context context, String noteGuid, String linkedNotebookGuid, boolean isLinked) throws Exception {
            if (isLinked) {
                // The linked notebook is loaded first; without it the note cannot be fetched.
                ProviderQueries.UriQuery q = (ProviderQueries.UriQuery) ProviderQueries.uriQuery(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI).columns(SyncService.LINKED_NOTEBOOK_COLUMNS);
                // Without a linked notebook GUID, the notebook is found through the note's row in
                // linked_notes.
                if (null == linkedNotebookGuid)
                    ((ProviderQueries.UriQuery) q.where("guid=(SELECT linked_notebook_guid FROM linked_notes WHERE guid=?)")).args(noteGuid);
                else
                    q.whereEquals("guid", linkedNotebookGuid);
                LinkedNotebook linkedNotebook = (LinkedNotebook) q.execute(account).mapFirst(SyncService.LINKED_NOTEBOOK_CONVERTER).orNull();
                // An unknown linked notebook fails with a readable message.
                if (null == linkedNotebook) throw new Exception(context.getString(R.string.unknown_notebook));
                // The session is scoped to the linked notebook, not the account.
                BaseSession session;
                NoteStoreConnection connection = null;
                try {
                    session = EvernoteService.getSession(context, accountInfo).getLinkedNotebookSession(context, linkedNotebook);
                    connection = session.getSyncConnection();
                    // Fetches the note metadata only, not its content or resources.
                    Note note = session.getNote(connection, noteGuid, false, false, false, false);
                    NotebookRestrictions permissions = (NotebookRestrictions) NotePermissionHelper.forLinkedNotebook(account, linkedNotebook.getGuid()).getRestrictions();
                    ArrayList<Note> noteList = new ArrayList<>();
                    noteList.add(note);
                    // linkedNotebookGuid is passed unchanged and may be null when the notebook was
                    // found through the note.
                    NoteSyncHelper.addLinkedNotes2(account, noteList, linkedNotebookGuid, session, permissions, true);
                    log.debug("Downloaded linked note: " + noteGuid, null);
                } catch (Exception ex) {
                    log.error("downloadLinkedNote::Failed to download linked note, guid: " + noteGuid, ex);
                    // Rethrown after logging.
                    throw ex;
                } finally {
                    // The connection is closed even when saving fails.
                    if (null != connection)  connection.shutdown();
                }
            } else {
                NoteStoreConnection connection = null;
                try {
                    boolean enablePickSearchIndex = OfflineSearchHelper.isOfflineSearchEnabled();
                    if (enablePickSearchIndex) {
                        Intent intent = new Intent("com.obnevio.action.PAUSE_SEARCH_INDEXING");
                        AppComponents.accountManager().putAccountInIntent(intent, account);
                        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                    }
                    // Indexing is paused before the note is fetched and resumed only on success.
                    EvernoteSession session = EvernoteService.getSession(context, account.getInfo());
                    connection = session.getSyncConnection();
                    Note note = session.getNote(connection, noteGuid, false, false, false, false);
                    NoteSyncHelper.addNote2(account, note, session, connection);
                    // The note is saved before indexing resumes.
                    log.debug("Downloaded note: " + noteGuid, null);
                    if (enablePickSearchIndex) {
                        Intent intent = new Intent("com.obnevio.action.RESUME_SEARCH_INDEXING");
                        AppComponents.accountManager().putAccountInIntent(intent, account);
                        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                    }
                } catch (Exception ex) {
                    log.error("Failed to download note, guid: " + noteGuid, ex);
                    // Rethrown after logging.
                    throw ex;
                } finally {
                    if (null != connection)  connection.shutdown();
                }
            }
        }

        @Override
        public String fetchSnippet(String noteGuid, boolean isLinked) {
            // The snippet is stored only when the note helper yields one.
            String snippet = account.getNoteHelper().generateSnippet2(noteGuid, isLinked);
            if (null != snippet) {
                writeSnippet(noteGuid, snippet);
            }
            return snippet;
        }

        /**
         * Get the file path of the note content.
         *
         * @param guid          A valid GUID of a note.
         * @param isLinked      Whether the note is from a linked notebook or not.
         * @param createIfNeeded If {@code true}, creates the note directory if needed.
         * @param cleanDraftDir If {@code true}, deletes the draft directory when the draft is not in use.
         * @param isYdoc        If {@code true}, returns the path of a ydoc file.
         * @param isLocal       If {@code true}, the local ydoc version, otherwise the remote one.
         * @return A non-null file path.
         */
        @NonNull
        public String getContentFilePath(
                String guid,
                boolean isLinked,
                boolean createIfNeeded,
                boolean cleanDraftDir,
                boolean isYdoc,
                boolean isLocal) throws FileNotFoundException {
            String notePath = getNotePath2(guid, isLinked, createIfNeeded);
            if (isYdoc) {
                // A ydoc path never depends on drafts or locks.
                return notePath + "/ydoc/" + (isLocal ? "local_content.ydoc" : "remote_content.ydoc");
            }
            // A draft copy of the ENML wins over the synced copy only while the note has local
            // changes or an edit session holds the lock. Otherwise the draft is stale and may be
            // removed when cleanDraftDir is set.
            if (new File(notePath + "/draft/content.enml").exists()) {
                try {
                    // The lock is taken before hasLocalChanges and isLocked are read. This keeps
                    // an editor from starting or saving between the check and a possible deletion
                    // of the draft directory.
                    EditSessionManager.getInstance().lockEditing(guid);
                    boolean hasLocalChanges = account.getNoteHelper().isNoteDirty(guid, isLinked);
                    boolean isLocked = EditSessionManager.getInstance().hasDraft(guid);
                    if (hasLocalChanges || isLocked) {
                        return notePath + "/draft/content.enml";
                    }
                    if (cleanDraftDir) {
                        FileUtils2.deleteDirectory(notePath + "/draft");
                    }
                } catch (Throwable t) {
                    log.error(t, null);
                } finally {
                    try {
                        // The unlock runs even when the lookup above threw.
                        EditSessionManager.getInstance().unlockEditing2(guid);
                    } catch (Throwable t) {
                        log.error(t, null);
                    }
                }
            }
            // Reached when no draft exists, the draft is idle, or the draft check failed.
            return notePath + "/content.enml";
        }

        @Override
        public void processNoteCursor(Cursor cursor, BaseSession session,
                String linkedNotebookGuid, String notebookName, int position) throws Exception {
            String noteGuid = cursor.getString(0);
            // An empty or null linked notebook GUID means a personal note.
            boolean isLinked = !TextUtils.isEmpty(linkedNotebookGuid);
            try {
                String title = cursor.getString(4);
                int usn = cursor.getInt(1);
                int notesize = cursor.getInt(3);
                // The logged length comes from column 3.
                EvernoteProvider.LOG.debug("Syncing " + (isLinked ? "linked " : "") + "note content: " + noteGuid + " of length: " + notesize, null);

                // Cursor columns follow the noteColumns order: 0 guid, 1 usn, 2 cached, 3
                // content_length, 4 title, and 5 to 7 the three task dates. Changing noteColumns
                // breaks these indexes.
                boolean isCached = cursor.getInt(2) == 1;
                boolean isRTENote;
                try {
                    isRTENote = TextUtils.equals(account.getNoteHelper().getContentClass(noteGuid, isLinked), ContentClass.RTE.getValue());
                } catch (Exception contentClassExp) {
                    EvernoteProvider.LOG.debug("FileHelper::downloadContent() judge is rte note got an exception: " + contentClassExp, null);
                    isRTENote = false;
                }
                // RTE notes are first fetched as ydoc. The ENML form is fetched only when no ENML
                // file exists yet. If that check itself fails, the ENML is assumed present and is
                // not fetched.
                downloadNoteContent(noteGuid, session, isLinked, isCached, isRTENote);
                if (isRTENote) {
                    boolean isRendered;
                    try {
                        // The ENML path is resolved with directory creation and no draft cleanup.
                        String enmlPath = getContentFilePath(noteGuid, isLinked, true, false, false, false);
                        isRendered = new File(enmlPath).exists();
                    } catch (Exception enmlExp) {
                        EvernoteProvider.LOG.debug("FileHelper::downloadContent() judge enml file exist got an exception: " + enmlExp, null);
                        // A failed check assumes the ENML is already rendered.
                        isRendered = true;
                    }
                    if (!isRendered) {
                        // The ENML is fetched with the same cached flag as the ydoc.
                        downloadNoteContent(noteGuid, session, isLinked, isCached, false);
                    }
                }
                // The note edit lock is taken before the cached flag and snippet are written and
                // is released in the outer finally. The unlock also runs when the lock was never
                // taken because an earlier step threw.
                EditSessionManager.getInstance().lockEditing(noteGuid);
                // Columns 5 to 7 hold the task date, due date and completion date.
                Reminder reminder = new Reminder(cursor.getLong(5), cursor.getLong(6), cursor.getLong(7));
                String notebookGuid = null;
                try {
                    // Linked notes lock on the linked notebook GUID; personal notes lock on their
                    // notebook GUID. The unlock mirrors this choice and skips a notebook GUID that
                    // was never resolved.
                    if (null != linkedNotebookGuid) {
                        UpdateGuidLocks.getInstance().lock(linkedNotebookGuid);
                    } else {
                        // The notebook GUID is read only for personal notes.
                        notebookGuid = account.getNoteHelper().getNotebookGuidForNote2(noteGuid, false);
                        UpdateGuidLocks.getInstance().lock(notebookGuid);
                    }
                    // Mark note content as cached
                    ContentValues values = new ContentValues();
                    values.put("cached", true);
                    Uri uri = isLinked ? ProviderContract.LinkedNotesUris.LINKED_NOTES_URI : ProviderContract.NoteUris.NOTES_URI;
                    // Content is marked cached only after the download step above has run.
                    account.getWriteHelper().update(uri, values, "guid=?", new String[]{noteGuid});
                    // The snippet is refreshed from the new content.
                    writeSnippet(noteGuid, account.getNoteHelper().generateSnippet2(noteGuid, isLinked));
                    // Progress is reported as the 1-based cursor position out of the cursor count.
                    // For example, the third row of ten reports 3 of 10.
                    SyncService.sendContentBroadcast(new SyncBroadcast.ContentDone(account,
                            noteGuid, usn, cursor.getPosition() + 1, cursor.getCount(), title, notebookGuid,
                            notebookName, isLinked ? linkedNotebookGuid : null, position), true);
                } finally {
                    if (null != linkedNotebookGuid) {
                        UpdateGuidLocks.getInstance().unlock(linkedNotebookGuid);
                    } else if (null != notebookGuid) {
                        UpdateGuidLocks.getInstance().unlock(notebookGuid);
                    }
                }
                // A reminder is scheduled only after the locks are released.
                if (reminder.isPendingWithDue()) NotificationUtil.scheduleReminder(account, noteGuid, null, reminder.dueDate);
                // Restarts search indexing after the content changed.
                SearchIndexManager.INSTANCE.startSearchIndex(true, true);
            } catch (Exception ex) {
                if (isLinked) {
                    if (SyncService.isRevokedError(ex)) {
                        EvernoteProvider.LOG.warn("Linked notebook, " + linkedNotebookGuid + " is no longer shared", ex);
                        // A revoked linked notebook requests a full sync before the error is
                        // rethrown.
                        SyncService.requestSync(Evernote.getAppContext(), null, "linked notebook revoked(2)," + FileHelper.class.getName());
                    } else {
                        EvernoteProvider.LOG.warn("Error reading linked note content", ex);
                    }
                } else {
                    EvernoteProvider.LOG.warn("Error reading note content", ex);
                }
                // After logging, and after requesting a sync when a linked notebook is revoked,
                // the exception is rethrown so the caller's sync loop sees the failure.
                throw ex;
            } finally {
                EditSessionManager.getInstance().unlockEditing2(noteGuid);
            }
        }

        @Override
        public boolean downloadLinkedNote(String noteGuid) {
            Context context = Evernote.getAppContext();
            NoteStoreConnection connection = null;
            LinkedNotebook linkedNotebook = null;
            try {
                EvernoteSession evernoteSession = EvernoteService.getSession(context, accountInfo);
                linkedNotebook = account.notebookUtil().getLinkedNotebook(noteGuid);
                // A note with no linked notebook is reported as a failure.
                if (linkedNotebook == null) {
                    EvernoteProvider.LOG.debug("Null linked notebook for note: " + noteGuid, null);
                    return false;
                }
                BaseSession linkedNotebookSession = evernoteSession.getLinkedNotebookSession(context, linkedNotebook);
                // The connection is closed in the finally block on every path.
                connection = linkedNotebookSession.getSyncConnection();
                // Fetches the note metadata only, not its content or resources.
                Note note = linkedNotebookSession.getNote(connection, noteGuid, false, false, false, false);
                NotebookRestrictions permissions = (NotebookRestrictions) NotePermissionHelper.forLinkedNotebook(account, linkedNotebook.getGuid()).getRestrictions();
                // Note metadata is rewritten only when the server's update sequence number is
                // newer than the local one. The content sync below always runs.
                if (note.getUpdateSequenceNum() > account.getNoteHelper().getCurrentUsn2(noteGuid, true)) {
                    NoteSyncHelper.saveLinkedNote(context, account, noteGuid, note, false, false, linkedNotebook.getGuid(),
                            linkedNotebookSession, permissions, 0, false);
                }
                // Logged even when the USN check skipped the update.
                EvernoteProvider.LOG.debug("Updated linked note: " + noteGuid, null);
                // The ENML is refreshed even when the metadata was already current.
                syncLinkedNoteContent(noteGuid, note.isActive(), linkedNotebook);
                return true;
            } catch (Exception ex) {
                EvernoteProvider.LOG.error("downloadLinkedNote::Failed to download linked note, guid: " + noteGuid, ex);
                // Every failure is logged as an unshared notebook.
                EvernoteProvider.LOG.info("Linked notebook, " + (linkedNotebook != null ? linkedNotebook.getGuid() : null)
                        + " is no longer shared.", ex);
                // A revoked share requests a sync; other errors are broadcast as sync errors.
                if (SyncService.isRevokedError(ex)) {
                    SyncService.requestSync(Evernote.getAppContext(), null,
                            "linked notebook revoked," + EvernoteProvider.class.getName());
                } else {
                    Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                    intent.putExtra("type", ex.getClass().getName());
                    intent.putExtra("message", ex.getMessage());
                    ContextDeviceKt.sendOrderedEvernoteBroadcast(context, intent);
                }
                return false;
            } finally {
                if (connection != null) {
                    connection.shutdown();
                }
            }
        }

        @Override
        public void syncLinkedNoteContent(String noteGuid, boolean isActive, LinkedNotebook linkedNotebook) throws Exception {
            // Inactive notes are read through the inactive notes URI of linked notes. A missing
            // row does nothing.
            Cursor cursor = account.getQueryHelper().query(ProviderContract.getNotesUri(!isActive, true), noteColumns, "guid=?",
                    new String[]{noteGuid}, null);
            if (cursor == null) {
                return;
            }
            try {
                if (cursor.moveToFirst()) {
                    // Uses a session for the linked notebook, not the account session.
                    processNoteCursor(cursor, EvernoteService.getSession(Evernote.getAppContext(), accountInfo)
                                    .getLinkedNotebookSession(Evernote.getAppContext(), linkedNotebook),
                            linkedNotebook.getGuid(), null, -1);
                }
            } finally {
                cursor.close();
            }
        }

        @Override
        public void downloadLinkedRecoData2(String noteGuid, String hash, String filePath) throws Exception {
            log.debug("downloadLinkedRecoData()::noteGuid=" + noteGuid + "::file=" + filePath, null);
            Context context = Evernote.getAppContext();
            FileHelper.prepareStorage();
            String resGuid = null;
            Cursor cursor = null;
            try {
                cursor = account.getQueryHelper().query(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI,
                        new String[]{"guid"}, "note_guid=? AND lower(hex(hash)) =?", new String[]{noteGuid, hash}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The first matching row supplies the resource GUID.
                    resGuid = cursor.getString(0);
                }
            } catch (Exception ex) {
                resGuid = null;
            } finally {
                // A failed lookup counts as "no resource", and the method returns without
                // downloading.
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (resGuid == null) {
                return;
            }
            EvernoteSession session = EvernoteService.getSession(context, accountInfo);
            LinkedNotebook linkedNotebook = account.notebookUtil().getLinkedNotebook(noteGuid);
            // Without a linked notebook there is no session to fetch from.
            if (linkedNotebook == null) {
                throw new IOException("Cannot find linked notebook for note, guid: " + noteGuid);
            }
            FileOutputStream stream = null;
            NoteStoreConnection connection = null;
            try {
                // Creates the linked note directory before the reco file is opened for writing.
                getNotePath2(noteGuid, true, true);
                // The destination file is opened directly; there is no temp file.
                stream = new FileOutputStream(filePath);
                BaseSession linkedNotebookSession = session.getLinkedNotebookSession(context, linkedNotebook);
                connection = linkedNotebookSession.getSyncConnection();
                stream.write(linkedNotebookSession.getResourceRecognition(connection, resGuid));
                log.info("downloadedLinkedRecoData()::" + filePath, null);
            } catch (Exception ex) {
                log.error("Linked notebook, " + linkedNotebook.getGuid() + " is no longer shared.", ex);
                throw ex;
            } finally {
                if (connection != null) {
                    connection.shutdown();
                }
                if (stream != null) {
                    // A partially written reco file is not removed on failure.
                    stream.close();
                }
            }
        }

        @Override
        public Map<String, String> downloadLinkedSnippets(LinkedNotebook linkedNotebook, List<String> noteGuids) throws Exception {
            Context context = Evernote.getAppContext();
            BaseSession linkedNotebookSession = EvernoteService.getSession(context, accountInfo).getLinkedNotebookSession(context, linkedNotebook);
            // The connection comes from the linked notebook session.
            ClientHolder connection = linkedNotebookSession.getSyncConnection();
            Map<String, String> snippets;
            try {
                // At most 200 characters of snippet are requested per note. The connection is
                // closed before the results are saved.
                snippets = ((NoteStoreClient) connection.getClient()).getNoteSnippets(linkedNotebookSession.getAuthenticationToken(), noteGuids, 200);
            } finally {
                connection.shutdown();
            }
            // The map may be null; saveSnippets then does nothing.
            saveSnippets(snippets, true);
            return snippets;
        }

        @Override
        public boolean downloadNote(String noteGuid, boolean downloadResources) {
            Context context = Evernote.getAppContext();
            NoteStoreConnection connection = null;
            BaseSession session = null;
            try {
                boolean enablePickSearchIndex = OfflineSearchHelper.isOfflineSearchEnabled();
                if (enablePickSearchIndex) {
                    Intent intent = new Intent("com.obnevio.action.PAUSE_SEARCH_INDEXING");
                    AppComponents.accountManager().putAccountInIntent(intent, account);
                    // Indexing is resumed only when the whole download succeeds.
                    EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                }
                // The session is chosen per note.
                session = NotePermissionHelper.getSessionForNote(noteGuid, account);
                connection = session.getSyncConnection();
                // Fetches the note metadata only, not its content or resources.
                Note note = session.getNote(connection, noteGuid, false, false, false, false);
                int serverUsn = note.getUpdateSequenceNum();
                // The local USN is read from the personal notes table.
                int clientUsn = account.getNoteHelper().getUsn(noteGuid);
                // Same rule as for linked notes: metadata is updated only when the server USN
                // exceeds the client USN.
                if (serverUsn > clientUsn) {
                    NoteSyncHelper.updateNote2(context, account, noteGuid, note, false, false, true, session, connection, 0, false);
                    EvernoteProvider.LOG.debug("Updated note: " + noteGuid, null);
                }
                // The note content is refreshed even when the metadata was already current.
                syncNote(noteGuid, note.isActive(), session);
                if (downloadResources) {
                    // Resources are queued in the background here, not fetched synchronously.
                    downloadNoteResourcesOfType(noteGuid, "", false);
                }
                if (enablePickSearchIndex) {
                    Intent intent = new Intent("com.obnevio.action.RESUME_SEARCH_INDEXING");
                    AppComponents.accountManager().putAccountInIntent(intent, account);
                    EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                }
                return true;
            } catch (Exception ex) {
                EvernoteProvider.LOG.error("Failed to download note, guid: " + noteGuid, ex);
                // Failures for a SessionNoteClient session return quietly. Other failures report a
                // sync error only if the note still exists in the local notes table.
                if (session instanceof SessionNoteClient) {
                    return false;
                }
                Cursor cursor = null;
                try {
                    cursor = account.getQueryHelper().query(ProviderContract.NoteUris.NOTES_URI,
                            null,
                            "guid =? ", new String[]{noteGuid}, null);

                    // Only notes still present locally trigger the error handling.
                    if (cursor != null && cursor.moveToFirst()) {
                        SyncService.handleSyncError(context, account, ex);
                        Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                        intent.putExtra("type", ex.getClass().getName());
                        intent.putExtra("message", ex.getMessage());
                        ContextDeviceKt.sendOrderedEvernoteBroadcast(context, intent);
                    }
                } catch (Exception e) {
                    EvernoteProvider.LOG.error("couldn't double check note type on auth error", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return false;
            } finally {
                if (connection != null) {
                    connection.shutdown();
                }
            }
        }

        @Override
        public void syncNote(String noteGuid, boolean isActive, BaseSession session) throws Exception {
            try {
                EditSessionManager.getInstance().lockEditing(noteGuid);
                // The edit lock is held across the whole content sync of the note.
                Uri uri = Uri.withAppendedPath(ProviderContract.getNotesUri(!isActive, false), noteGuid);
                Cursor cursor = account.getQueryHelper().query(uri, noteColumns, "guid=?",
                        new String[]{noteGuid}, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // A linked notebook GUID of null marks a personal note.
                            processNoteCursor(cursor, session, null, null, -1);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } finally {
                // The unlock runs even when the sync throws.
                EditSessionManager.getInstance().unlockEditing2(noteGuid);
            }
        }

        @Override
        public void downloadRecoData2(Context context, String noteGuid, String hash, File destination) throws Exception {
            // Logs the note GUID and the destination path.
            EvernoteProvider.LOG.debug("downloadRecoData()::noteGuid=" + noteGuid + "::destination=" + destination, null);
            FileHelper.prepareStorage();
            ResourceKind resType = ResourceKind.NONE;
            // Stays null unless a row for the note and hash is found.
            String resGuid = null;
            Cursor cursor = null;
            try {
                cursor = account.getQueryHelper().query(ProviderContract.ResourcesUris.RESOURCES_URI,
                        new String[]{"guid", "mime", "has_recognition", "length"},
                        "note_guid=? AND lower(hex(hash)) =?", new String[]{noteGuid, hash}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    resGuid = cursor.getString(0);
                    // Column 2, has_recognition, decides the kind of recognition data to fetch.
                    ResourceKind kind = ResourceKind.Companion.fromValue(cursor.getInt(2));
                    // An unknown value counts as no recognition data.
                    resType = kind != null ? kind : ResourceKind.NONE;
                }
            } catch (Exception ex) {
                // a failed lookup is handled by the checks below
            } finally {
                if (null != cursor) cursor.close();
            }
            // With no matching resource, nothing is downloaded and no error is raised.
            if (resGuid == null) return;
            // Recognition data is fetched only for resources with a recognition kind. Alternate
            // data and document search strings are fetched only when offline search is enabled,
            // and document search strings also need the PDF search feature.
            if (resType != ResourceKind.NONE
                    && ((resType != ResourceKind.ALTERNATE_DATA && resType != ResourceKind.DOCUMENT_SEARCH_STRING)
                    || OfflineSearchHelper.isOfflineSearchEnabled())) {
                // Users without the PDF search feature skip document search strings.
                if (!AppComponents.features().isFeatureEnabled(FeatureFlags.Feature.DOCUMENT_PDF_SEARCH, account)
                        && resType == ResourceKind.DOCUMENT_SEARCH_STRING) {
                    EvernoteProvider.LOG.debug("downloadRecoData()::free user, skipping document search", null);
                    return;
                }
                // The temp file lives outside the note directory until the final move.
                File tmpFile = DisplayUtils.createTempFile();
                boolean failed = false;
                FileOutputStream os = null;
                BufferedOutputStream bos = null;
                NoteStoreConnection connection = null;
                try {
                    // Creates the note directory before the destination is filled.
                    getNotePath2(noteGuid, false, true);
                    os = new FileOutputStream(tmpFile);
                    EvernoteSession evernoteSession = EvernoteService.getSession(context, accountInfo);
                    BaseSession session = evernoteSession;
                    BaseSession singleSession = evernoteSession.getSingleSessionWithNoteIfSingleNoteShare(noteGuid);
                    if (singleSession != null) {
                        session = singleSession;
                    }
                    connection = session.getSyncConnection();
                    // Any other kind returns from inside the try. The finally still syncs and
                    // closes the temp file but nothing is moved to the destination.
                    switch (resType) {
                        case IMAGE:
                            os.write(session.getResourceRecognition(connection, resGuid));
                            break;
                        case ALTERNATE_DATA:
                            bos = new BufferedOutputStream(os);
                            // Alternate data is streamed through a buffer that is flushed in the
                            // finally block.
                            session.readResourceAltData(resGuid, bos);
                            break;
                        case DOCUMENT_SEARCH_STRING:
                            os.write(session.getResourceSearchText(connection, resGuid));
                            break;
                        default:
                            return;
                    }
                    ContentValues values = new ContentValues();
                    values.put("reco_cached", true);
                    // The reco cached flag is set before the file is moved into place.
                    account.getWriteHelper().update(ProviderContract.ResourcesUris.RESOURCES_URI,
                            values,
                            "guid =?", new String[]{resGuid});
                    // Logs the destination path.
                    EvernoteProvider.LOG.info("downloadedRecoData()::" + destination, null);
                } catch (Exception ex) {
                    EvernoteProvider.LOG.error("downloadRecoData()::error=", ex);
                    failed = true;
                    throw ex;
                } finally {
                    // The connection is closed before the temp file is synced.
                    if (null != connection) connection.shutdown();
                    if (null != os) {
                        if (null != bos) bos.flush();
                        os.getFD().sync();
                        // The temp file is synced to disk before it may be moved.
                        os.close();
                    }
                    // The temp file is kept on success because it is moved into place below.
                    if (failed) {
                        FileUtils2.deleteQuietly(tmpFile);
                    }
                }
                // The temp file is moved into place under the note's edit lock. If the move fails,
                // any partial destination is deleted, so readers see either the whole file or
                // none.
                try {
                    EditSessionManager.getInstance().lockEditing(noteGuid);
                    FileUtils2.moveFile(tmpFile, destination);
                } catch (Exception e) {
                    // A failed move leaves no partial file at the destination.
                    FileUtils2.deleteQuietly(destination);
                } finally {
                    EditSessionManager.getInstance().unlockEditing2(noteGuid);
                }
                return;
            }
            EvernoteProvider.LOG.debug("downloadRecoData()::skipping this res", null);
        }

        @Override
        public Map<String, String> downloadSnippets(List<String> noteGuids) throws Exception {
            EvernoteSession session = EvernoteService.getSession(Evernote.getAppContext(), accountInfo);
            ClientHolder connection = session.getSyncConnection();
            Map<String, String> snippets;
            try {
                snippets = ((NoteStoreClient) connection.getClient()).getNoteSnippets(session.getAuthenticationToken(), noteGuids, 200);
            } finally {
                connection.shutdown();
            }
            // The map may be null; saveSnippets then does nothing.
            saveSnippets(snippets, false);
            return snippets;
        }

        @Override
        @NonNull
        public String getContentPath(String noteGuid, boolean isLinked, boolean createDirs, boolean cleanDraftDir) throws FileNotFoundException {
            return getContentFilePath(noteGuid, isLinked, createDirs, cleanDraftDir, false, false);
        }

        @Override
        public String getDraftPath(String noteGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            String draftPath = getNotePath2(noteGuid, isLinked, createIfNeeded) + "/draft";
            // Only with createIfNeeded is the draft directory created; otherwise the path may not
            // exist.
            if (createIfNeeded) {
                File draft = new File(draftPath);
                if (!draft.isDirectory()) {
                    draft.mkdirs();
                }
            }
            // The returned path may not exist when createIfNeeded is false.
            return draftPath;
        }

        @Override
        @NonNull
        public String getNotePath2(String noteGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            // No directory is created unless createIfNeeded is true.
            StringBuilder sb = new StringBuilder();
            int accountNumber = accountInfo.getAccountNumber();
            // Linked notes live under a separate "linked" subtree of the account directory.
            String fileStr = AppComponents.file().getAccountPath(accountNumber, false)
                    + (isLinked ? "/linked" : "") + "/notes";
            if (createIfNeeded) {
                File file = new File(fileStr);
                // A failure to create the notes root is not reported; mkdirs ignores it.
                if (!file.isDirectory()) {
                    log.info("Making notes directory " + file, null);
                    file.mkdirs();
                }
            }
            // Notes are spread into subdirectories named by the first three characters of the
            // GUID, so the GUID must be at least three characters long or substring throws. For
            // example, GUID "abc123…" maps to ".../notes/abc/abc123…".
            String notePath = sb.append(fileStr).append("/").append(noteGuid.substring(0, 3)).append("/").append(noteGuid).toString();
            if (createIfNeeded) {
                try {
                    File note = new File(notePath);
                    if (!note.isDirectory()) {
                        note.mkdirs();
                    }
                } catch (Exception ex) {
                    log.info("getNotePath(): " + ex.toString(), null);
                }
            }
            // The returned path may not exist when createIfNeeded is false.
            return notePath;
        }

        @Override
        public String getYdocPath(String noteGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            // The ydoc directory always lies inside the note directory.
            String ydocPath = getNotePath2(noteGuid, isLinked, createIfNeeded) + "/ydoc";
            if (createIfNeeded) {
                File ydoc = new File(ydocPath);
                if (!ydoc.isDirectory()) {
                    ydoc.mkdirs();
                }
            }
            // The returned path may not exist when createIfNeeded is false.
            return ydocPath;
        }

        @Override
        public String getFilePath(Uri uri, String mode) throws FileNotFoundException {
            // Codes come from the shared URI matcher.
            int match = ProviderUriCodes.matcher.match(uri);
            Context context = Evernote.getAppContext();
            // Modes containing "w" create missing directories along the way.
            boolean createIfNeeded = mode.contains("w");
            String path = null;
            try {
                switch (match) {
                    // note content (ENML), 13007 for linked notes
                    case 1003:
                    // Case 13007 reads the linked note's ENML.
                    case 13007:
                        // Path segment 1 holds the note GUID.
                        path = getEnmlPath(mode, uri.getPathSegments().get(1), match == 13007);
                        break;
                    // note content rendered as HTML
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    // Case 1022 uses the content-class style sheet.
                    case 1022: {
                        List<String> pathSegments = uri.getPathSegments();
                        String noteGuid = pathSegments.get(1);
                        // With no hash segment the list stays null and the default cached HTML is
                        // used.
                        ArrayList<String> hashList = null;
                        // An optional segment 4 carries newline-separated, URL-encoded hashes.
                        // Each one is decoded before it selects a cached HTML variant.
                        if (pathSegments.size() > 4) {
                            String enmlHashPart = pathSegments.get(4);
                            // The hashes are split on newline characters.
                            hashList = new ArrayList<>();
                            String[] hashes = enmlHashPart.split("\n");
                            for (String hash : hashes) {
                                hashList.add(URLDecoder.decode(hash));
                            }
                        }
                        // cleanDraftDir is true, so this lookup may delete an unused draft.
                        File file = new File(getContentPath(noteGuid, false, createIfNeeded, true));
                        // A missing or uncached ENML file is downloaded before rendering only in
                        // plain read mode.
                        if (mode.equals("r") && (!file.exists() || !isEnmlCached(noteGuid, false))) {
                            // Creates the note directory before the ENML download.
                            getNotePath2(noteGuid, false, true);
                            if (!downloadNote(noteGuid, false)) {
                                throw new FileNotFoundException("Failed to download ENML for note, guid: " + noteGuid);
                            }
                        }
                        try {
                            // Cases 1006 and 1007 render scaled images.
                            boolean scaled = match == 1007 || match == 1006;
                            boolean useContentClassStyle = match == 1022;
                            // Images are fetched synchronously before rendering. Media hashes
                            // found during rendering are then fetched in the background.
                            downloadNoteResourcesOfType(noteGuid, "mime LIKE 'image/%'", true);
                            ArrayList<String> mediaHashList = new ArrayList<>();
                            path = downloadNoteEnml(noteGuid, false, hashList, scaled, useContentClassStyle, mediaHashList);
                            downloadNoteResourcesByHash(noteGuid, mediaHashList);
                        } catch (Exception ex) {
                            log.error(1004, ex);
                        }
                        break;
                    }
                    // linked note content rendered as HTML
                    case 13008:
                    case 13009:
                    case 13010:
                    case 13011:
                    // Case 13025 uses the content-class style sheet.
                    case 13025: {
                        List<String> pathSegments = uri.getPathSegments();
                        String linkedNotebookNoteGuid = pathSegments.get(1);
                        ArrayList<String> hashList = null;
                        if (pathSegments.size() > 4) {
                            String enmlHashPart = pathSegments.get(4);
                            // The hashes are split on newline characters.
                            hashList = new ArrayList<>();
                            String[] hashes = enmlHashPart.split("\n");
                            for (String hash : hashes) {
                                hashList.add(URLDecoder.decode(hash));
                            }
                        }
                        // cleanDraftDir is true, so this lookup may delete an unused draft.
                        File file = new File(getContentPath(linkedNotebookNoteGuid, true, createIfNeeded, true));
                        if (mode.equals("r") && (!file.exists() || !isEnmlCached(linkedNotebookNoteGuid, true))) {
                            // Creates the note directory before the ENML download.
                            getNotePath2(linkedNotebookNoteGuid, true, true);
                            if (!downloadLinkedNote(linkedNotebookNoteGuid)) {
                                throw new FileNotFoundException("Failed to download ENML for linked note, guid: " + linkedNotebookNoteGuid);
                            }
                        }
                        try {
                            // Cases 13010 and 13011 render scaled images.
                            boolean scaled = match == 13011 || match == 13010;
                            // Linked notes do not collect media hashes, so unseen media is not
                            // prefetched.
                            boolean useContentClassStyle = match == 13025;
                            // Images of linked notes are fetched synchronously here as well.
                            downloadLinkedNoteResources(linkedNotebookNoteGuid, "mime LIKE 'image/%'");
                            path = downloadNoteEnml(linkedNotebookNoteGuid, true, hashList, scaled, useContentClassStyle, null);
                        } catch (Exception ex) {
                            // Any failure here clears the path and ends as FileNotFoundException.
                            log.error("LINKED_NOTES_ID_CONTENT_HTML", ex);
                            path = null;
                        }
                        break;
                    }
                    // note resource by hash
                    case 1011: {
                        // Segment 3 holds the hash.
                        String noteGuid = uri.getPathSegments().get(1);
                        String hash = uri.getPathSegments().get(3);
                        String notePath = getNotePath2(noteGuid, false, createIfNeeded);
                        String fileName = getDataFileName(hash);
                        // An existing draft copy is returned at once without a download.
                        if (new File(notePath + "/draft/" + fileName).exists()) {
                            path = notePath + "/draft/" + fileName;
                            break;
                        }
                        path = notePath + "/" + fileName;
                        if (mode.equals("r")) {
                            try {
                                // Reads the data from the server only when it is missing or not
                                // marked cached.
                                downloadNoteResourceByHash(noteGuid, hash, path);
                            } catch (Exception ex) {
                                log.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + hash, ex);
                                // An auth error adds a notification; the sync error broadcast and
                                // throw happen either way.
                                if (ex instanceof ServiceException) {
                                    ServiceException se = (ServiceException) ex;
                                    if (se.getErrorCode() == ErrorCode.INVALID_AUTH) {
                                        NotificationUtil.showAuthErrorNotification(context, account);
                                    }
                                }
                                Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                                intent.putExtra("type", ex.getClass().getName());
                                intent.putExtra("message", ex.getMessage());
                                ContextDeviceKt.sendEvernoteBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + path);
                            }
                        }
                        break;
                    }
                    // linked note resource by hash
                    case 13017: {
                        // Segment 3 holds the hash.
                        String noteGuid = uri.getPathSegments().get(1);
                        String hash = uri.getPathSegments().get(3);
                        String notePath = getNotePath2(noteGuid, true, createIfNeeded);
                        String fileName = getDataFileName(hash);
                        // The draft copy is preferred, but a read still checks the database for a
                        // newer download.
                        path = new File(notePath + "/draft/" + fileName).exists() ? notePath + "/draft/" + fileName
                                : notePath + "/" + fileName;
                        if (mode.equals("r")) {
                            try {
                                // Reads the data from the server only when it is missing or not
                                // marked cached.
                                downloadLinkedNoteResourceByHash(noteGuid, hash, path);
                            } catch (Exception ex) {
                                log.error("Failed to download linked resource, noteguid: " + noteGuid + ", hash: " + hash, ex);
                                // An auth error adds a notification; the sync error broadcast and
                                // throw happen either way.
                                if (ex instanceof ServiceException) {
                                    ServiceException se = (ServiceException) ex;
                                    if (se.getErrorCode() == ErrorCode.INVALID_AUTH) {
                                        NotificationUtil.showAuthErrorNotification(context, account);
                                    }
                                }
                                Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                                intent.putExtra("type", ex.getClass().getName());
                                intent.putExtra("message", ex.getMessage());
                                ContextDeviceKt.sendEvernoteBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + path);
                            }
                        }
                        break;
                    }
                    // resource of a note history version
                    case 28000: {
                        // Segment 5 holds the GUID of the history version.
                        String noteGuid = uri.getPathSegments().get(1);
                        String hash = uri.getPathSegments().get(3);
                        String historyNoteGuid = uri.getPathSegments().get(5);
                        log.verbose("###### NOTES_ID_RESOURCES_ID_HASH ---noteGuid = "
                                + noteGuid + ",,,resGuid = ,,,resHash = " + hash
                                + ",,,createIfNeeded = " + createIfNeeded);
                        // History resources are stored under the history note's directory but
                        // downloaded through the current note's GUID.
                        String notePath = getNotePath2(historyNoteGuid, false, true);
                        String fileName = getDataFileName(hash);
                        if (new File(notePath + "/draft/" + fileName).exists()) {
                            path = notePath + "/draft/" + fileName;
                            break;
                        }
                        path = notePath + "/" + fileName;
                        try {
                            // Skips the download when the file already exists.
                            downloadHistoryResource(noteGuid, hash, path);
                        } catch (Exception ex) {
                            log.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + hash, ex);
                            // An auth error adds a notification; the sync error broadcast and
                            // throw happen either way.
                            if (ex instanceof ServiceException) {
                                ServiceException se = (ServiceException) ex;
                                if (se.getErrorCode() == ErrorCode.INVALID_AUTH) {
                                    NotificationUtil.showAuthErrorNotification(context, account);
                                }
                            }
                            Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                            intent.putExtra("type", ex.getClass().getName());
                            intent.putExtra("message", ex.getMessage());
                            ContextDeviceKt.sendEvernoteBroadcast(context, intent);
                            throw new FileNotFoundException("File:" + path);
                        }
                        break;
                    }
                    // resource data
                    case 5001:
                    case 5002: {
                        // Segment 1 holds the resource GUID.
                        String resGuid = uri.getPathSegments().get(1);
                        path = getResourcePathForGuid(resGuid, false, createIfNeeded);
                        log.verbose("####! RESOURCES_ID_DATA === " + path);
                        // An unknown resource GUID fails at once, before any download.
                        if (path == null) {
                            throw new FileNotFoundException("File is null");
                        }
                        if (mode.equals("r")) {
                            try {
                                // Reads the data from the server only when it is missing or not
                                // marked cached.
                                downloadResourceIfNeeded(resGuid, path);
                            } catch (Exception ex) {
                                log.error("Failed to download resource, guid: " + resGuid, ex);
                                // An auth error adds a notification; the sync error broadcast and
                                // throw happen either way.
                                if (ex instanceof ServiceException) {
                                    ServiceException se = (ServiceException) ex;
                                    if (se.getErrorCode() == ErrorCode.INVALID_AUTH) {
                                        NotificationUtil.showAuthErrorNotification(context, account);
                                    }
                                }
                                Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                                intent.putExtra("type", ex.getClass().getName());
                                intent.putExtra("message", ex.getMessage());
                                ContextDeviceKt.sendEvernoteBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + path);
                            }
                        }
                        break;
                    }
                    // recognition data of a note resource
                    case 5004: {
                        String noteGuid = uri.getPathSegments().get(1);
                        String hash = uri.getPathSegments().get(3);
                        // The reco file lives in the note directory, never in the draft.
                        path = getNotePath2(noteGuid, false, createIfNeeded) + "/" + recoDataFileName(hash);
                        if (mode.equals("r")) {
                            File file = new File(path);
                            try {
                                // Reco data is fetched only when absent. An INVALID_AUTH error
                                // shows a notification and still returns the path; any other error
                                // becomes FileNotFoundException.
                                if (!file.exists()) {
                                    // Writes to a temp file first, then moves it to this path.
                                    downloadRecoData2(context, noteGuid, hash, file);
                                }
                            } catch (Exception ex) {
                                log.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + hash, ex);
                                if (!(ex instanceof ServiceException)
                                        || ((ServiceException) ex).getErrorCode() != ErrorCode.INVALID_AUTH) {
                                    throw new FileNotFoundException("File:" + path);
                                }
                                NotificationUtil.showAuthErrorNotification(context, account);
                            }
                            // 10485760 bytes is 10 MiB. A larger file is logged, but the path is
                            // still returned.
                            if (file.length() >= 10485760L) {
                                log.notice("Length of file=" + file.length());
                                try {
                                    throw new IOException("File too big:" + path);
                                } catch (IOException tooBig) {
                                    // the size error is dropped and the path is still returned
                                }
                            }
                        }
                        break;
                    }
                    // resource data rendered as ink
                    case 5005: {
                        String resGuid = uri.getPathSegments().get(1);
                        // The ink PNG is rendered under the lock of the resource's owning note.
                        String lockKey = ResourceUtils.getNoteGuidForResource(account, resGuid, false);
                        path = getResourcePathForGuid(resGuid, false, createIfNeeded);
                        if (mode.equals("r")) {
                            try {
                                // The resource must be on disk before the ink can be rendered.
                                downloadResourceIfNeeded(resGuid, path);
                            } catch (Exception ex) {
                                log.error("Failed to download resource guid: " + resGuid, ex);
                                // An auth error adds a notification; the sync error broadcast and
                                // throw happen either way.
                                if (ex instanceof ServiceException) {
                                    ServiceException se = (ServiceException) ex;
                                    if (se.getErrorCode() == ErrorCode.INVALID_AUTH) {
                                        NotificationUtil.showAuthErrorNotification(context, account);
                                    }
                                }
                                Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                                intent.putExtra("type", ex.getClass().getName());
                                intent.putExtra("message", ex.getMessage());
                                ContextDeviceKt.sendOrderedEvernoteBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + path);
                            }
                        }
                        // A null path skips rendering.
                        if (path != null) {
                            // For ink, the returned path is the rendered PNG, not the resource
                            // data file.
                            path = renderInkFile(lockKey, new File(path), path).getAbsolutePath();
                        }
                        break;
                    }
                    // linked resource data
                    case 14001:
                    case 14002: {
                        // Segment 1 holds the resource GUID.
                        String resGuid = uri.getPathSegments().get(1);
                        path = getResourcePathForGuid(resGuid, true, createIfNeeded);
                        // An unknown linked resource GUID fails at once, before any download.
                        if (path == null) {
                            throw new FileNotFoundException("File is null");
                        }
                        if (mode.equals("r")) {
                            try {
                                // Reads the data from the server only when it is missing or not
                                // marked cached.
                                downloadLinkedResourceIfNeeded(resGuid, path);
                            } catch (Exception ex) {
                                log.error("Failed to download linked resource, guid: " + resGuid, ex);
                                // Linked resource data errors never show an auth notification.
                                Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                                intent.putExtra("type", ex.getClass().getName());
                                intent.putExtra("message", ex.getMessage());
                                ContextDeviceKt.sendEvernoteBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + path);
                            }
                        }
                        break;
                    }
                    // linked resource data rendered as ink
                    case 14003: {
                        // The ink PNG for a linked resource is rendered under the lock of the
                        // resource's owning linked note.
                        String resGuid = uri.getPathSegments().get(1);
                        String lockKey = ResourceUtils.getNoteGuidForResource(account, resGuid, true);
                        path = getResourcePathForGuid(resGuid, true, createIfNeeded);
                        if (mode.equals("r")) {
                            try {
                                // The resource must be on disk before the ink can be rendered.
                                downloadLinkedResourceIfNeeded(resGuid, path);
                            } catch (Exception ex) {
                                log.error("Failed to download resource guid: " + resGuid, ex);
                                if (ex instanceof ServiceException) {
                                    // Only an auth error shows a notification; every error is
                                    // broadcast and thrown.
                                    ServiceException se = (ServiceException) ex;
                                    if (se.getErrorCode() == ErrorCode.INVALID_AUTH) {
                                        NotificationUtil.showAuthErrorNotification(context, account);
                                    }
                                }
                                Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                                intent.putExtra("type", ex.getClass().getName());
                                intent.putExtra("message", ex.getMessage());
                                ContextDeviceKt.sendOrderedEvernoteBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + path);
                            }
                        }
                        // A null path skips rendering.
                        if (path != null) {
                            path = renderInkFile(lockKey, new File(path), path).getAbsolutePath();
                        }
                        break;
                    }
                    // recognition data of a linked note resource
                    case 14004: {
                        String noteGuid = uri.getPathSegments().get(1);
                        String hash = uri.getPathSegments().get(3);
                        // The reco file lives in the linked note directory.
                        path = getNotePath2(noteGuid, true, createIfNeeded) + "/" + recoDataFileName(hash);
                        if (mode.equals("r")) {
                            File file = new File(path);
                            try {
                                if (!file.exists()) {
                                    // The reco data for a linked resource is fetched only when
                                    // absent.
                                    downloadLinkedRecoData2(noteGuid, hash, path);
                                }
                            } catch (Exception ex) {
                                log.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + hash, ex);
                                if (!(ex instanceof ServiceException)
                                        || ((ServiceException) ex).getErrorCode() != ErrorCode.INVALID_AUTH) {
                                    throw new FileNotFoundException("File:" + path);
                                }
                                NotificationUtil.showAuthErrorNotification(context, account);
                            }
                            if (file.length() >= 10485760L) {
                                log.notice("Length of file=" + file.length());
                                try {
                                    throw new IOException("File too big:" + path);
                                } catch (IOException tooBig) {
                                    // the size error is dropped and the path is still returned
                                }
                            }
                        }
                        break;
                    }
                    // URIs outside these codes are rejected at once.
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
            } catch (IOException ex) {
                log.error("Error getting file path", ex);
                path = null;
            }
            // The method never returns null; a missing path is always a FileNotFoundException.
            if (null == path) throw new FileNotFoundException("File is null");
            return path;
        }

        @Override
        @Nullable
        public String getRecognitionPath(String noteGuid, String hash, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            Cursor cursor = null;
            boolean returnPath = false;
            // Linked and personal resources are queried from different URIs.
            try {
                Uri uri = isLinked ? ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI : ProviderContract.ResourcesUris.RESOURCES_URI;
                NoteQueryHelper queryHelper = account.getQueryHelper();
                String[] projection = {"has_recognition"};
                String[] selectionArgs = new String[2];
                selectionArgs[0] = noteGuid;
                selectionArgs[1] = hash;
                cursor = queryHelper.query(uri, projection, "note_guid=? AND lower(hex(hash)) =?", selectionArgs, null);

                // A path is returned only for a resource row whose has_recognition flag is
                // nonzero. Otherwise the result is null, and no file check is made.
                if (null != cursor && cursor.moveToFirst() && 0 != cursor.getInt(0))
                    returnPath = true;
            } finally {
                if (null != cursor) cursor.close();
            }

            if (noteGuid != null && returnPath) {
                // Built as "<note dir>/<hash>.recodata".
                return getNotePath2(noteGuid, isLinked, createIfNeeded) + "/" + recoDataFileName(hash);
            } else {
                return null;
            }
        }

        @Override
        public String getDataFileName(String resourceHash) {
            // The data file for a resource is named after its hash. For example, "ab12" gives
            // "ab12.dat".
            return resourceHash + ".dat";
        }

        @Override
        public String getDraftAwareResourcePath(String noteGuid, String hash, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            // The note directory is created only when requested.
            String notePath = getNotePath2(noteGuid, isLinked, createIfNeeded);
            String resFileName = getDataFileName(hash);
            File draftDir = new File(notePath + "/draft");
            // Unlike getResourcePathForGuid, this prefers the draft directory whenever it exists,
            // even if the file is not in it.
            if (draftDir.exists() && draftDir.isDirectory()) {
                // the draftDir exists
                return notePath + "/draft/" + resFileName;
            } else {
                return notePath + "/" + resFileName;
            }
        }

        @Override
        public String getResourcePathForGuid(String resGuid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            Cursor cursor = null;
            String noteGuid = null;
            String hash = null;
            try {
                if (isLinked) {
                    // The resource GUID is appended to the linked resources URI.
                    Uri uri = Uri.parse(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI + "/" + resGuid);
                    cursor = account.getQueryHelper().query(uri, resourceSummaryColumnsAlt, null, null, null);
                    if (null != cursor && cursor.moveToFirst()) {
                        noteGuid = cursor.getString(2);
                        // The hash blob becomes hex so the file name matches "<hex hash>.dat".
                        hash = EdamClients.toHex(cursor.getBlob(3));
                    }
                } else {
                    // The resource GUID is appended to the resources URI.
                    Uri uri = Uri.parse(ProviderContract.ResourcesUris.RESOURCES_URI + "/" + resGuid);
                    cursor = account.getQueryHelper().query(uri, resourceSummaryColumns, null, null, null);
                    if (null != cursor && cursor.moveToFirst()) {
                        noteGuid = cursor.getString(2);
                        hash = EdamClients.toHex(cursor.getBlob(3));
                    }
                }
            } finally {
                if (null != cursor) cursor.close();
            }
            // An unknown resource GUID gives null rather than an exception.
            if (null == noteGuid) return null;
            // The note directory is created only when requested.
            String notePath = getNotePath2(noteGuid, isLinked, createIfNeeded);
            String resFileName = getDataFileName(hash);
            String draftPath = notePath + "/draft/" + resFileName;
            // The draft copy is chosen only when that exact file exists.
            if (new File(draftPath).exists()) {
                // Check if exists in draft folder
                return notePath + "/draft/" + resFileName;
            } else {
                return notePath + "/" + resFileName;
            }
        }

        @Override
        public String getResourceFileForGuid(Context context, String guid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            Cursor cursor = null;
            String noteGuid = null;
            String hash = null;
            try {
                if (isLinked) {
                    // The GUID is appended to the linked resources URI.
                    Uri uri = Uri.parse(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI + "/" + guid);
                    cursor = account.getQueryHelper().query(uri, resourceSummaryColumnsAlt, null, null, null);
                    if (null != cursor && cursor.moveToFirst()) {
                        noteGuid = cursor.getString(2);
                        hash = EdamClients.toHex(cursor.getBlob(3));
                    }
                } else {
                    // The GUID is appended to the resources URI.
                    Uri uri = Uri.parse(ProviderContract.ResourcesUris.RESOURCES_URI + "/" + guid);
                    cursor = account.getQueryHelper().query(uri, resourceSummaryColumns, null, null, null);
                    if (null != cursor && cursor.moveToFirst()) {
                        noteGuid = cursor.getString(2);
                        hash = EdamClients.toHex(cursor.getBlob(3));
                    }
                }
            } finally {
                if (null != cursor) cursor.close();
            }
            // An unknown GUID gives null.
            if (null == noteGuid) return null;
            // Resolves draft-aware, with the same rules as getDraftAwareResourcePath.
            return getDraftAwareResourcePath(noteGuid, hash, isLinked, createIfNeeded);
        }
    }

    /**
     * Holds what is needed to download one resource found by hash: its GUID, its target path and
     * its MIME type.
     */
    private static class ResourceInfo {
        final String guid;
        final String path;
        final String mime;

        /**
         * Carries the fields for one download; all three are set once and never change.
         */
        ResourceInfo(String guid, String path, String mime) {
            // The fields are set once and never change.
            this.guid = guid;
            this.path = path;
            this.mime = mime;
        }
    }
}
