/*
 * Opens, creates and upgrades one account's SQLite database for the provider. getInstance2
 * resolves the file path: it reuses the recorded path, adopts an existing internal file, or
 * generates a new one. It throws IOException when removable storage is missing or its file has
 * changed. The helper it returns builds the full schema in onCreate, or runs version-gated legacy
 * steps in onUpgrade and then hands versions from 85 up to EvernoteDatabaseUpgradeHelper. The
 * account's info object is shared state: its recorded path and database-created flag decide
 * whether an empty file means first use or a database lost to corruption. handleDbCorruption
 * resets that state, and getWritableDatabaseOrRecover turns open failures into repair or failure
 * broadcasts.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.broadcast.ContextDeviceKt;
import app.data.DbMigrationHelper;
import app.debuglog.ActivityLog;
import app.model.ItemCategory;
import app.model.enums.SharingLevel;
import app.model3.ResourceKind;
import app.model3.StorageType;
import app.space.db.VelviTraMemberMigration;
import app.space.db.VelviTraMigration;
import app.space.db.VelviTraNoteMigration;
import app.space.db.VelviTraNotebookMigration;
import logging.Logger2;
import com.evernote.AppPreferences;
import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.offlineSearch.OfflineSearchHelper;
import com.evernote.provider.dbupgrade.DataLossReportsTableUpgrade;
import com.evernote.provider.dbupgrade.DuplicateRemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.EventTableUpgrade;
import com.evernote.provider.dbupgrade.EvernoteDatabaseUpgradeHelper;
import com.evernote.provider.dbupgrade.FestivalTableUpgrade;
import com.evernote.provider.dbupgrade.IdentitiesTableUpgrade;
import com.evernote.provider.dbupgrade.LinkedNotesTableUpgrade;
import com.evernote.provider.dbupgrade.LinkedTagsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadParticipantsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.MessagesTableUpgrade;
import com.evernote.provider.dbupgrade.NotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.NotesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessagesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundReshareRecipientsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundThreadContactsTableUpgrade;
import com.evernote.provider.dbupgrade.RemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.SavedSearchesTableUpgrade;
import com.evernote.provider.dbupgrade.SearchDefinitionsTableUpgrade;
import com.evernote.provider.dbupgrade.SearchHistoryTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotesTableUpgrade;
import com.evernote.provider.dbupgrade.StringGroupingLookupTableUpgrade;
import com.evernote.provider.dbupgrade.SyncStateTableUpgrade;
import com.evernote.provider.dbupgrade.TaskNoteTableUpgrade;
import com.evernote.provider.dbupgrade.TaskRuleTableUpgrade;
import com.evernote.provider.dbupgrade.TaskTableUpgrade;
import com.evernote.provider.dbupgrade.UploadStateTableUpgrade;
import com.evernote.provider.dbupgrade.UserInfoTableUpgrade;
import com.evernote.provider.dbupgrade.UserProfileTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceMembershipTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceToNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspacesTableUpgrade;
import com.evernote.storage.StorageUtil;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.CollectionUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.FileUtils2;
import com.evernote.util.OfflineSearchUtil;
import com.evernote.util.PromoHandler;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import com.obnevio.websocket.db.WebSocketTables;
import exceptions.DatabaseException;
import encoding.Base642;
import library.db.LibrarySchema;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * SQLiteOpenHelper bound to one account and one file path. It passes schema version 141 to the
 * framework. A file whose stored user_version is 0 goes through onCreate, and a lower non-zero
 * version goes through onUpgrade.
 */
public class EvernoteDatabaseHelper extends SQLiteOpenHelper {

    final static Logger2 LOGGER = Logger2.getLogger(EvernoteDatabaseHelper.class);

    public static final int NO_FLAGS = 0;

    /**
     * Account whose info object stores the recorded DB path and the created flag, read and written
     * during open, create, upgrade and repair. onCreate, onUpgrade and
     * getWritableDatabaseOrRecover stop with IOException when it is not valid.
     */
    @NonNull
    final BaseAccount account;

    /**
     * Application context taken from the caller's context. Used for resource strings, preferences,
     * broadcasts and the main-looper handler in onUpgrade.
     */
    @NonNull
    private final Context appContext;

    /**
     * Hands the application context, the resolved path and version 141 to the framework; the null
     * factory selects the default cursor. Nothing is opened here. The file is opened on the first
     * getWritableDatabase call, which then runs onCreate or onUpgrade as the stored version
     * requires. Callers normally go through getInstance2, which rejects a null path.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public EvernoteDatabaseHelper(
            @NonNull Context context, @NonNull final BaseAccount account, String dbPath) {
        super(context.getApplicationContext(), dbPath, null, 141);
        this.appContext = context.getApplicationContext();
        this.account = account;
    }

    /**
     * Two-column key/value table keyed by (guid, key), so a guid holds at most one value per key.
     * Because of IF NOT EXISTS, a call with an existing name changes nothing. The version 79 step
     * therefore passes a _new name to get a fresh table before copying rows into it.
     */
    private static void createKeyValueTable(SQLiteDatabase db, String tableName)
            throws SQLException {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        b.append("guid").append(" VARCHAR(36) NOT NULL,");
        b.append("key").append(" TEXT NOT NULL,");
        b.append("value").append(" TEXT, PRIMARY KEY ( ");
        b.append("guid").append(",").append("key").append("));");

        db.execSQL(b.toString());
    }

    /**
     * Current resources layout, used by onCreate and by the version 76 step to build
     * resources_new. That step inserts with INSERT ... SELECT and no column list, so values map by
     * position. Adding or moving a column here means changing that SELECT in the same order.
     */
    private static void createResourcesTable(SQLiteDatabase db, String tableName)
            throws SQLException {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        b.append("guid").append(" VARCHAR(36) PRIMARY KEY,");
        b.append("note_guid").append(" VARCHAR(36) NOT NULL,");
        b.append("resource_file").append(" VARCHAR(256),");
        b.append("mime").append(" VARCHAR(256),");
        b.append("width").append(" INTEGER,");
        b.append("height").append(" INTEGER,");
        b.append("usn").append(" INTEGER,");
        b.append("hash").append(" char(16) NOT NULL,");
        b.append("cached").append(" INTEGER NOT NULL,");
        b.append("length").append(" INTEGER,");
        b.append("dirty").append(" INTEGER NOT NULL,");
        b.append("has_recognition").append(" INTEGER NOT NULL,");
        b.append("source_url").append(" TEXT,");
        b.append("timestamp").append(" INTEGER,");
        b.append("latitude").append(" REAL,");
        b.append("longitude").append(" REAL,");
        b.append("altitude").append(" REAL,");
        b.append("camera_make").append(" TEXT,");
        b.append("camera_model").append(" TEXT,");
        b.append("filename").append(" TEXT,");
        b.append("attachment").append(" INTEGER,");
        b.append("reco_cached").append(" INTEGER NOT NULL,");
        b.append("ink_signature").append(" TEXT);");

        db.execSQL(b.toString());
    }

    /**
     * Creates the sticker table and inserts one row per StickerCache.smartTagValues entry, with
     * null guids and zero flags. It then counts tags_table, but only to log whether tags exist;
     * nothing else depends on the count. tags_table must already exist, or rawQuery throws.
     * Seeding also means a freshly created temp copy is never empty, which the version 79 step
     * handles.
     */
    private static void createSmartTagsTable(SQLiteDatabase db, String tableName)
            throws SQLException {
        LOGGER.info("createSmartTagsTable", null);
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        b.append("sticker_id").append(" INTEGER NOT NULL PRIMARY KEY,");
        b.append("tag_guid").append(" VARCHAR(36),");
        b.append("notebook_guid").append(" VARCHAR(36),");
        b.append("tag_linked").append(" INTEGER,");
        b.append("notebook_linked").append(" INTEGER,");
        b.append("notebook_business").append(" INTEGER);");

        db.execSQL(b.toString());

        // populate rows
        for (int i = 0; i < SmartNotebookSettingsActivity.StickerCache.smartTagValues.length; i++) {
            db.execSQL("INSERT INTO " + tableName + " VALUES ( "
                    + SmartNotebookSettingsActivity.StickerCache.smartTagValues[i] + " , NULL,NULL,0,0,0 );");
        }
        Cursor cursor = null;
        boolean tagsAvaiable = false;
        try {
            // COUNT(*) returns exactly one row, so tagsCount is the number of tags and the flag
            // only says whether it is above zero.
            cursor = db.rawQuery("SELECT COUNT(*) from tags_table", null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                int tagsCount = count > 0 ? cursor.getInt(0) : 0;
                if (tagsCount > 0) {
                    tagsAvaiable = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (tagsAvaiable) {
            LOGGER.info("createSmartTagsTable:tags available", null);
        } else {
            LOGGER.info("createSmartTagsTable:tags not available", null);
        }
    }

    /**
     * Snippet table keyed by note guid. res_guid and bit_mask are the two columns
     * migratePostItSnippets adds. Its positional INSERT ... SELECT depends on this column order.
     */
    private static void createSnippetsTable(SQLiteDatabase db, String tableName)
            throws SQLException {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(");
        b.append("note_guid").append(" VARCHAR(36) PRIMARY KEY,");
        b.append("usn").append(" INTEGER NOT NULL,");
        b.append("mime_type").append(" VARCHAR(255),");
        b.append("res_count").append(" INTEGER DEFAULT 0,");
        b.append("has_multiple_mime_types").append(" INTEGER(1) DEFAULT 0,");
        b.append("snippet").append(" VARCHAR(255),");
        b.append("res_guid").append(" VARCHAR(36),");
        b.append("bit_mask").append(" INTEGER DEFAULT 0);");
        db.execSQL(b.toString());
    }

    /**
     * Key is (guid, linked_notebook_guid), so one guid may have one error row per linked notebook.
     * The version 80 step fills usn, time and recoverable_err with 0 and both hashes with NULL for
     * rows copied from the older table.
     */
    private static void createSyncErrorsTable(SQLiteDatabase db, String tableName) {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        b.append("guid").append(" VARCHAR(36) NOT NULL,");
        b.append("linked_notebook_guid").append(" VARCHAR(36),");
        b.append("type").append(" INTEGER NOT NULL,");
        b.append("date").append(" INTEGER NOT NULL,");
        b.append("count").append(" INTEGER,");
        b.append("error").append(" TEXT,");
        b.append("usn").append(" INTEGER,");
        b.append("time").append(" INTEGER,");
        b.append("content_hash").append(" char(16),");
        b.append("title_hash").append(" char(16),");
        b.append("recoverable_err").append(" INTEGER, PRIMARY KEY (");
        b.append("guid").append(",").append("linked_notebook_guid").append("));");

        db.execSQL(b.toString());
    }

    /**
     * Newest linked-notebook layout, ending in user_id DEFAULT 0. migrateLinkedNotebooksUserId
     * copies into it by position, so its SELECT list must keep exactly this column order.
     */
    private static void createLinkedNotebooksTable(SQLiteDatabase db, String tableName)
            throws SQLException {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        b.append("guid").append(" VARCHAR(36) PRIMARY KEY,");
        b.append("usn").append(" INTEGER NOT NULL,");
        b.append("share_name").append(" TEXT,");
        b.append("user_name").append(" TEXT,");
        b.append("shard_id").append(" TEXT,");
        b.append("share_key").append(" TEXT,");
        b.append("uri").append(" TEXT,");
        b.append("uploaded").append(" INTEGER NOT NULL,");
        b.append("sync_mode").append(" INTEGER NOT NULL,");
        b.append("notebook_guid").append(" VARCHAR(36),");
        b.append("notestore_url").append(" TEXT,");
        b.append("web_prefix_url").append(" TEXT,");
        b.append("stack").append(" VARCHAR(100),");
        b.append("dirty").append(" INTEGER,");
        b.append("permissions").append(" INTEGER,");
        b.append("business_id").append(" INTEGER,");
        b.append("subscription_settings").append(" INTEGER DEFAULT 0,");
        b.append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,");
        b.append("share_id").append(" INTEGER,");
        b.append("user_id").append(" INTEGER DEFAULT 0);");

        db.execSQL(b.toString());
    }

    /**
     * Linked-notebook layout without subscription, share or user columns, used by the version 55
     * step. In that step its permissions column first receives the old writeable flag, which is
     * then rewritten into a permissions value.
     */
    private static void createLegacyLinkedNotebooksTable(SQLiteDatabase db, String tableName)
            throws SQLException {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        b.append("guid").append(" VARCHAR(36) PRIMARY KEY,");
        b.append("usn").append(" INTEGER NOT NULL,");
        b.append("share_name").append(" TEXT,");
        b.append("user_name").append(" TEXT,");
        b.append("shard_id").append(" TEXT,");
        b.append("share_key").append(" TEXT,");
        b.append("uri").append(" TEXT,");
        b.append("uploaded").append(" INTEGER NOT NULL,");
        b.append("sync_mode").append(" INTEGER NOT NULL,");
        b.append("notebook_guid").append(" VARCHAR(36),");
        b.append("notestore_url").append(" TEXT,");
        b.append("web_prefix_url").append(" TEXT,");
        b.append("stack").append(" VARCHAR(100),");
        b.append("dirty").append(" INTEGER,");
        b.append("permissions").append(" INTEGER,");
        b.append("business_id").append(" INTEGER);");

        db.execSQL(b.toString());
    }

    /**
     * Layout used by the version 67 step: the legacy columns plus subscription_settings,
     * are_subscription_settings_dirty and share_id, but no user_id yet. user_id is added later by
     * the version 81 rebuild.
     */
    private static void createLinkedNotebooksWithSubscriptionTable(SQLiteDatabase db, String tableName)
            throws SQLException {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        b.append("guid").append(" VARCHAR(36) PRIMARY KEY,");
        b.append("usn").append(" INTEGER NOT NULL,");
        b.append("share_name").append(" TEXT,");
        b.append("user_name").append(" TEXT,");
        b.append("shard_id").append(" TEXT,");
        b.append("share_key").append(" TEXT,");
        b.append("uri").append(" TEXT,");
        b.append("uploaded").append(" INTEGER NOT NULL,");
        b.append("sync_mode").append(" INTEGER NOT NULL,");
        b.append("notebook_guid").append(" VARCHAR(36),");
        b.append("notestore_url").append(" TEXT,");
        b.append("web_prefix_url").append(" TEXT,");
        b.append("stack").append(" VARCHAR(100),");
        b.append("dirty").append(" INTEGER,");
        b.append("permissions").append(" INTEGER,");
        b.append("business_id").append(" INTEGER,");
        b.append("subscription_settings").append(" INTEGER DEFAULT 0,");
        b.append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,");
        b.append("share_id").append(" INTEGER);");

        db.execSQL(b.toString());
    }

    /**
     * Single-column usn table. With setDefaultState it inserts one row with usn 0. The version 58
     * step passes false and copies rows from sync_state instead, so no extra 0 row appears next to
     * the copied usn.
     */
    private void createUsnStateTable(SQLiteDatabase db, String tableName,
                                     boolean setDefaultState) throws SQLException {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        b.append("usn").append(" INTEGER NOT NULL);");

        db.execSQL(b.toString());

        if (setDefaultState) {
            ContentValues vals = new ContentValues();
            vals.put("usn", 0);

            db.insert(tableName, null, vals);
        }
    }

    /**
     * Builds a new file name in the account's user directory with the current time in
     * milliseconds, so two calls at different instants yield different names. Example: directory d
     * at time 1000 gives d/.external-1000- followed by the fixed database file name. An empty
     * directory path throws IOException instead of producing a relative path.
     */
    @NonNull
    private static String newDbFilePath(AppAccountInfo appAccountInfo) throws IOException {
        String baseFilePath = AppComponents.file().getUserDirectory(appAccountInfo.getAccountNumber(), true);

        if (TextUtils.isEmpty(baseFilePath)) {
            throw new IOException();
        }

        return baseFilePath +
                "/.external-" +
                System.currentTimeMillis() +
                "-" +
                "Evernote.db";
    }

    /**
     * Returns the recorded path only after checking three things: the file exists, its removable
     * storage (if any) is available, and the file is readable. A missing or unreadable file throws
     * DatabaseException, which getInstance2 answers with corruption repair. An unavailable card
     * throws IOException, which getInstance2 passes to its caller unchanged. With no recorded
     * path, a new one is generated.
     */
    @NonNull
    public static String getDbFilePath(Context context,
                                       AppAccountInfo appAccountInfo) throws IOException, DatabaseException {
        LOGGER.debug("getDBFilePath()::++++ internal = " + context.getFilesDir().getPath() + ", external = " + AppComponents.file().getExternalPath(), null);
        String lastFilePath = appAccountInfo.getLastDbFilePath();

        LOGGER.debug("getDBfilePath()::++++++++++++++++lastFilePath from preferences" + lastFilePath, null);
        if (!TextUtils.isEmpty(lastFilePath)) {
            File lastFile = new File(lastFilePath);
            if (!lastFile.exists()) {

                String msg = "getDBfilePath()::++++++++++++++++lastFilePath not found: " + lastFilePath;
                LOGGER.error(msg, null);

                ActivityLog.logAlert(msg);
                throw new DatabaseException();
            }

            // Applies only when the recorded file is on removable storage. The IOException leaves
            // the recorded path untouched, so the same file is tried again once the card is back.
            if (StorageUtil.isOnRemovableStorage(context, lastFilePath)) {
                if (DbMigrationHelper.isSdCardAvailable(context)) {
                    // storage is reachable
                } else {
                    throw new IOException();
                }
            }
            if (!lastFile.canRead()) {
                String msg = "getDBfilePath()::++++++++++++++++" +
                        "lastFilePath not readable: " + lastFilePath;
                LOGGER.error(msg, null);

                ActivityLog.logAlert(msg);
                throw new DatabaseException();
            }

            // Size in thousands of bytes, used only in the log line below.
            long kBytes = lastFile.length() / 1000;
            LOGGER.debug("getDBfilePath()::++++++++++++++++lastFilePath exists: " + lastFilePath + ", size = " + kBytes + "kB", null);
            return lastFilePath;
        }

        String newDBPath = newDbFilePath(appAccountInfo);
        // A generated path has no database behind it yet. Clearing the created flag makes the
        // coming onCreate count as first creation rather than as a platform-deleted database.
        appAccountInfo.setDbCreated(false);

        LOGGER.info("getDBfilePath()::newDBPath=" + newDBPath, null);
        return newDBPath;
    }

    /**
     * Resets account state after a corrupt or vanished database. With deleteDbFile it deletes the
     * recorded file and its -journal sibling, then clears the path and created flag even if
     * deletion failed. It returns true only when the recorded path still names an existing file on
     * removable storage. Trace: with deleteDbFile the path is cleared first, so the check sees
     * null and the result is false. Only the onCreate call, which passes false, can get true.
     */
    private static boolean handleDbCorruption(
            Context context,
            boolean deleteDbFile,
            BaseAccount a) {
        boolean result = false;
        try {
            Tracker.trackEvent("internal_android_exception", "ENDBHelper", "handleDBCorruption", 0L);
            LOGGER.error("handleDBCorruption()!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", null);
            if (deleteDbFile) {
                LOGGER.debug("Trying to delete corrupt DB", null);
                Tracker.trackEvent("internal_android_exception", "ENDBHelper", "corruptDBDeletion", 0L);
                // Deletion errors are logged and not rethrown, so the reset below still runs.
                try {
                    String dbFilePath = a.getInfo().getLastDbFilePath();
                    if (dbFilePath != null) {
                        File dbFile = new File(dbFilePath);
                        if (dbFile.exists()) {
                            dbFile.delete();
                            LOGGER.debug("Deleted corrupt DB", null);
                        }
                        File dbJournalFile = new File(dbFilePath + "-journal");
                        if (dbJournalFile.exists()) {
                            dbJournalFile.delete();
                            LOGGER.debug("Deleted corrupt DB journal", null);
                        }
                    }
                } catch (Exception ex) {
                    LOGGER.error("Error while trying to delete corrupt DB", null);
                } finally {
                    try {
                        clearDbFilePath(a.getInfo());
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }

            // Evaluated after any deletion above. A cleared path gives false here, so the SD-card
            // redirect below is skipped.
            boolean isOnSdCard = isDbFileAccessible(context, a.getInfo());
            final SharedPreferences prefs = AppPreferences2.getAppPreferences(context);
            final SharedPreferences.Editor editor = prefs.edit();
            a.getInfo().setDbCreated(false);

            // Resets the dbCorruption preference to its default.
            AppPreferences.dbCorruption.reset();

            if (isOnSdCard) {
                LOGGER.warn("Attempting to move corrupt database to internal memory", null);
                Tracker.trackEvent("internal_android_exception", "ENDBHelper", "moveCorruptDBFromSD", 0L);

                // Turning dbOnSdCard off and nulling the path sends the next getInstance2 to the
                // internal file or a newly generated path, instead of the card.
                AppPreferences.dbOnSdCard.set(Boolean.FALSE);
                a.getInfo().setLastDbFilePath(null);
                result = true;
            }
            editor.apply();
            // Clears the account's SD-card directory and reloads its info, whichever branch was
            // taken above.
            ProviderUtils.clearSdCardDir(a);
            a.getInfo().refresh();
            // Requests an app-initiated sync. The onCreate path logs that everything must be
            // synced again after this reset.
            SyncService.requestSync(Evernote.getAppContext(), new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP), "db corruption move to internal");

            return result;
        } finally {
            try {
                if (AppComponents.features().isDbCorruptionBroadcastEnabled()) {
                    Intent intent = new Intent("com.obnevio.action.DB_CORRUPTED");
                    intent = AppComponents.accountManager().putAccountInfo(intent, a);
                    ContextDeviceKt.sendEvernoteBroadcast(context, intent);
                }
                CrashReporter.reportException(new DatabaseException("Critical database corruption! Repair procedure run."));
            } catch (Throwable ex) {
                LOGGER.error("Failed to report exception ", ex);
            }
        }
    }

    /**
     * Reports whether a recorded path no longer leads to a readable file; no recorded path returns
     * false. For a file on removable storage, card availability is checked before and again after
     * the file check. So a card that vanishes in between raises IOException with the
     * sd_not_reachable text, not a "changed" result.
     */
    private static boolean isDbFileChanged(Context context, AppAccountInfo appAccountInfo) throws IOException {
        String lastFilePath = appAccountInfo.getLastDbFilePath();
        LOGGER.debug("isDBFileChanged()::lastFilePath in pref=" + lastFilePath, null);
        if (!TextUtils.isEmpty(lastFilePath)) {
            boolean isOnSdCard = StorageUtil.isOnRemovableStorage(context, lastFilePath);
            File lastFilePathFile = new File(lastFilePath);
            if (isOnSdCard) {
                if (DbMigrationHelper.isSdCardAvailable(context)) {
                    // storage is reachable
                } else {
                    throw new IOException(context.getString(R.string.sd_not_reachable));
                }
            }
            boolean isExistingFile = (lastFilePathFile.exists() && lastFilePathFile.canRead());
            if (isExistingFile) {
                LOGGER.debug("isDBFileChanged()::+++++++++lastFilePath exists: " + lastFilePath, null);
                return false;
            } else {
                LOGGER.debug("isDBFileChanged()::+++++++++lastFilePath not found: " + lastFilePath, null);
                if (isOnSdCard) {
                    if (DbMigrationHelper.isSdCardAvailable(context)) {
                        // storage is reachable
                    } else {
                        throw new IOException(context.getString(R.string.sd_not_reachable));
                    }
                }
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true only when a path is recorded, the file exists, and it lies on removable
     * storage. An internal file or no path gives false, so callers use this as an "is the database
     * on the SD card" test.
     */
    private static boolean isDbFileAccessible(Context context, @NonNull AppAccountInfo appAccountInfo) {
        String dbFilePath = appAccountInfo.getLastDbFilePath();
        File lastFilePathFile;
        if (null != dbFilePath) {
            lastFilePathFile = new File(dbFilePath);
        } else {
            lastFilePathFile = null;
        }

        return null != lastFilePathFile && lastFilePathFile.exists() && StorageUtil.isOnRemovableStorage(context, dbFilePath);
    }

    /**
     * Synchronized, so concurrent callers resolve paths one at a time. It returns a new helper on
     * every call and caches nothing. Order: ensure a default locale; for an SD-card database,
     * require the card available and the file unchanged; adopt an existing internal file when no
     * path is recorded; resolve the path, repairing on DatabaseException; reject a null path.
     * Failures surface as IOException.
     */
    public static synchronized EvernoteDatabaseHelper getInstance2(
            Context context, BaseAccount account) throws IOException {
        LOGGER.debug("getInstance()::", null);
        // A null default locale is replaced with US before any database work.
        Locale locale = Locale.getDefault();
        if (locale == null) {
            LOGGER.debug("locale is null+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", null);
            Locale.setDefault(Locale.US);
        } else {
            LOGGER.debug("locale is set=" + locale.toString(), null);
        }
        // Lets test builds drive the SD-card checks below without a card. It is true only outside
        // public and beta builds, with StorageMigrationJob.testScenario at 12 and a path recorded.
        boolean forceSdCheck = !AppComponents.features().isPublicBuild() && !AppComponents.features().isBetaBuild() && StorageMigrationJob.testScenario == 12 && !TextUtils.isEmpty(account.getInfo().getLastDbFilePath());
        if (forceSdCheck || isDbFileAccessible(context, account.getInfo())) {
            // Any non-empty error text means the card cannot be used, and that text becomes the
            // IOException message.
            String sdCardError = DbMigrationHelper.getSdCardError(context);
            if (!TextUtils.isEmpty(sdCardError)) {
                LOGGER.error("Won't create DB Helper because SD Card isn't available", null);
                ActivityLog.logAlert("newInstance Won't create DB Helper because SD Card isn't available " + CrashReporter.getStackTraceText(Log.ERROR, true));

                throw new IOException(sdCardError);
            }

            // With forceSdCheck this branch always throws. Otherwise it throws only when the
            // recorded file is gone or unreadable: it sends the SD-card-changed broadcast with the
            // account attached and raises the sdcard_mismatch message.
            if (forceSdCheck || isDbFileChanged(context, account.getInfo())) {
                LOGGER.debug("getInstance()::DBFileChanged", null);
                Intent sdchanged = new Intent("com.obnevio.action.SDCARD_CHANGED");
                AppComponents.accountManager().putAccountInfo(sdchanged, account);
                ContextDeviceKt.sendEvernoteBroadcast(context, sdchanged);
                LOGGER.error("Won't create DB Helper because SD Card changed", null);
                ActivityLog.logAlert("newInstance Won't create DB Helper because SD Card changed " + CrashReporter.getStackTraceText(Log.ERROR, true));
                throw new IOException(context.getString(R.string.sdcard_mismatch));
            } else {
                LOGGER.debug("getInstance()::DBFile NOT Changed", null);
            }
        }

        // With no recorded path, a database already sitting in the app's default databases
        // directory is adopted. When checkInternalDatabase can open it and it is readable, the
        // created flag and path are recorded, so getDbFilePath returns this file instead of
        // generating one.
        if (account.getInfo().getLastDbFilePath() == null) {
            String internalDBPath = context.getApplicationInfo().dataDir + "/databases/" + "Evernote.db";
            if (checkInternalDatabase(internalDBPath)) {
                account.getInfo().setDbCreated(true);
                account.getInfo().setLastDbFilePath(internalDBPath);
            }
        }

        String dbFilePath;
        // DatabaseException means the recorded file vanished or became unreadable. Repair deletes
        // what remains and clears the path; then a new path is generated and marked not created,
        // so onCreate builds a fresh schema there.
        try {
            dbFilePath = getDbFilePath(context, account.getInfo());
        } catch (DatabaseException e) {
            LOGGER.error("newInstance():: the database file path is no longer accessible. Repairing the database!!", e);
            ActivityLog.logAlert("newInstance():: the database file path is no longer accessible. Repairing the database!!");
            handleDbCorruption(context, true, account);
            LOGGER.error("newInstance():: repair procedure complete. Now creating a new database file path...", null);
            dbFilePath = newDbFilePath(account.getInfo());
            account.getInfo().setDbCreated(false);
        }

        // A null name makes SQLiteOpenHelper open an in-memory database, so a null path is refused
        // with IOException instead.
        if (dbFilePath == null) {
            ActivityLog.logAlert("newInstance():: account DB file path IS NULL!!!" +
                    " Will create in-memory database if left to continue. Aborting database creation! ");
            throw new IOException("newInstance():: account DB file path IS NULL!!!" +
                    " Will create in-memory database if left to continue. Aborting database creation! ");
        }

        return new EvernoteDatabaseHelper(context, account, dbFilePath);

    }

    /**
     * For each non-empty default sticker tag name, it finds a tag by case-insensitive name or
     * inserts one with a random guid. It then writes the i-th guid into the smart_tags_table row
     * whose sticker_id is StickerCache.smartTagValues[i]. If the account has a default business
     * notebook, sticker rows without a notebook get that guid. Requires both tables to exist and
     * smartTagValues to be at least as long as the filtered tag list.
     */
    public static void populateDefaultSmartTags(AppAccountInfo appAccountInfo, SQLiteDatabase mDb) {

        String[] defaultTags = Evernote.getAppContext().getResources().getStringArray(R.array.amsc_smartnb_sticker_default_tag);
        // Removing empty names shifts later ones down, so index i below is the i-th non-empty
        // name. Example: names A, empty, B become A, B, and B pairs with smartTagValues[1].
        defaultTags = CollectionUtils.removeEmptyStrings(defaultTags, false);
        String[] tagGuids = new String[defaultTags.length];
        for (int i = 0; i < defaultTags.length; i++) {
            Cursor c = null;
            try {
                String tempSelect = "name" + " =? COLLATE NOCASE";
                String[] tempselArgs = new String[]{defaultTags[i]};
                // COLLATE NOCASE lets a stored "work" satisfy "Work", so an existing tag is reused
                // instead of a near-duplicate being inserted.
                c = mDb.rawQuery("select guid from tags_table where (" + tempSelect + ")", tempselArgs);
                if (c != null && c.moveToFirst() && c.getCount() > 0) {
                    String tagGuid = c.getString(0);
                    tagGuids[i] = tagGuid;
                } else {
                    String randomUUID = Evernote.randomUuid();
                    tagGuids[i] = randomUUID;
                    // Positional insert into the five tags_table columns, in onCreate's order:
                    // guid, null parent, name, usn 0, dirty 1. The guid and name are bound as
                    // arguments.
                    mDb.execSQL("INSERT INTO tags_table" + " VALUES ( ?,NULL,?,0,1);",
                            new Object[]{randomUUID, defaultTags[i]});
                }
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
        }
        for (int i = 0; i < tagGuids.length; i++) {
            StringBuilder b = new StringBuilder();
            b.append("UPDATE ").append("smart_tags_table").append(" SET ");
            b.append("tag_guid").append(" = ?");
            b.append(" WHERE ").append("sticker_id").append(" = ");
            // The sticker id is concatenated as a number; only the tag guid is bound.
            b.append(SmartNotebookSettingsActivity.StickerCache.smartTagValues[i]);

            mDb.execSQL(b.toString(), new Object[]{tagGuids[i]});
        }

        String businessAccountGuid = appAccountInfo.getDefaultBusinessNotebook();
        if (!TextUtils.isEmpty(businessAccountGuid)) {
            StringBuilder b = new StringBuilder();
            b.append("UPDATE ").append("smart_tags_table").append(" SET ");
            b.append("notebook_guid").append(" = ?");
            // Only rows still without a notebook are filled, so notebook guids already set are
            // kept.
            b.append(" WHERE ").append("notebook_guid").append(" IS NULL");

            mDb.execSQL(b.toString(), new Object[]{businessAccountGuid});
        }
    }

    /**
     * Version 51 step. Copies each guid and key from note_app_data and linked_note_app_data into
     * the attribute-map tables, with value NULL and map_type set to the APP_DATA value. It then
     * drops both old tables. Everything runs in one transaction, so any failure rolls back the
     * copies and the drops together.
     */
    private void migrateAppDataToAttribsMap(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion4_2", null);
        db.beginTransaction();
        try {
            LOGGER.debug("upgrading table:" + "note_attribs_map_data", null);
            db.execSQL("CREATE TABLE IF NOT EXISTS note_attribs_map_data (" +
                    "guid VARCHAR(36) NOT NULL," +
                    "key TEXT NOT NULL," +
                    "value TEXT ," +
                    "map_type TEXT NOT NULL, PRIMARY KEY (guid,key));");
            // The map type is placed in the SELECT as a double-quoted literal. SQLite reads a
            // double-quoted token that names no column as a string.
            String map_type_app_data = StorageType.APP_DATA.getValue();
            String queryNote = "INSERT INTO note_attribs_map_data" +
                    "(guid,key,value,map_type)" +
                    " SELECT guid,key, NULL, \"" + map_type_app_data + "\"" +
                    " FROM note_app_data;";

            db.execSQL(queryNote);

            LOGGER.debug("upgrading table:" + "linked_note_attribs_map_data", null);
            db.execSQL("CREATE TABLE IF NOT EXISTS linked_note_attribs_map_data (" +
                    "guid VARCHAR(36) NOT NULL," +
                    "key TEXT NOT NULL," +
                    "value TEXT," +
                    "map_type TEXT NOT NULL," +
                    "linked_notebook_guid VARCHAR(36) NOT NULL, PRIMARY KEY ( guid , key , linked_notebook_guid));");

            String queryLinkedNote = "INSERT INTO linked_note_attribs_map_data" +
                    "(guid,key,value,map_type,linked_notebook_guid)" +
                    " SELECT guid,key,NULL, \"" + map_type_app_data + "\",linked_notebook_guid" +
                    " FROM linked_note_app_data;";

            db.execSQL(queryLinkedNote);

            LOGGER.debug("dropping tables", null);

            db.execSQL("DROP TABLE note_app_data");
            db.execSQL("DROP TABLE linked_note_app_data");

            // Without this call, endTransaction rolls back every statement above, including the
            // two DROPs.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Version 55 step. Rebuilds linked_notebooks in the legacy layout, copying the old writeable
     * flag into permissions, then rewrites each row's permissions from that flag. In finally it
     * marks SYNC_LINKED_NOTEBOOKS done for the account manager's current valid account, whether
     * the transaction committed or rolled back.
     */
    private void migrateLinkedNotebooksPermissions(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion4_4_LinkedNotebookTable", null);
        db.beginTransaction();
        try {
            String tempTable = "linked_notebooks_temp";
            createLegacyLinkedNotebooksTable(db, tempTable);
            // The INSERT column list ends business_id, stack, dirty, permissions. So the three
            // NULLs fill business_id, stack and dirty, and writeable lands in permissions.
            String queryTemp = "INSERT INTO " + tempTable +
                    "( guid,usn,share_name,user_name,shard_id,share_key,uri,uploaded,sync_mode,notebook_guid," +
                    "notestore_url,web_prefix_url,business_id,stack,dirty,permissions)" +
                    " SELECT guid,usn,share_name,user_name,shard_id,share_key,uri,uploaded,sync_mode,notebook_guid," +
                    "notestore_url,web_prefix_url" +
                    ", NULL " +
                    ", NULL " +
                    ", NULL " +
                    ", writeable" +
                    " FROM linked_notebooks;";
            db.execSQL(queryTemp);

            db.execSQL("DROP TABLE linked_notebooks");
            db.execSQL("ALTER TABLE " + tempTable + " RENAME TO linked_notebooks");
            // convert the copied writeable flag into a permissions value
            Cursor c = null;
            String[] columns = new String[]{
                    "guid", "permissions"
            };
            // At this point permissions still holds the copied writeable value, not a real
            // permissions value.
            c = db.query("linked_notebooks", columns, null, null, null, null, null);
            if (null != c) {
                if (c.moveToFirst()) {
                    do {
                        // Example: a row copied with writeable 1 is updated to 15858, and a row
                        // with any other value to 16776703. Rows are matched by guid, the primary
                        // key.
                        boolean isCurrentlyWritable = (c.getInt(1) == 1) ? true : false;
                        int newPermissions = 0;
                        if (isCurrentlyWritable) {
                            newPermissions = 15858;
                        } else {
                            newPermissions = 16776703;
                        }
                        ContentValues values = new ContentValues();
                        values.put("permissions", newPermissions);
                        db.update("linked_notebooks", values, "guid =? ", new String[]{c.getString(0)});
                    } while (c.moveToNext());
                }
                c.close();
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Runs after endTransaction, even after a rollback. The account used is the account
            // manager's current one, which need not be this helper's.
            BaseAccount a = AppComponents.accountManager().getAccount();
            if (a.isValid()) {
                a.getInfo().markOneTimeTaskDone(AppAccountInfo.OneTimeTask.SYNC_LINKED_NOTEBOOKS);
            }
        }
    }

    /**
     * Opens the default internal database file, ends any open transaction, runs VACUUM and closes
     * it. It returns true when the open succeeded and the file then exists and is readable. The
     * flags lack CREATE_IF_NECESSARY, so a missing file fails to open and gives false instead of
     * an empty database being created. VACUUM errors are logged and do not change the result.
     */
    private static boolean checkInternalDatabase(String internalPath) {
        LOGGER.debug("checkInternalDataBase()" + internalPath, null);
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            db = SQLiteDatabase.openDatabase(internalPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        } catch (SQLiteException e) {
            LOGGER.error("checkInternalDataBase::opening error" + e.toString(), null);
        }
        if (db != null) {
            try {
                LOGGER.debug("inTransaction=" + db.inTransaction(), null);
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                if (db.isDbLockedByCurrentThread()) {
                    LOGGER.debug("Internal db is locked", null);
                }
                db.execSQL("VACUUM");

            } catch (Exception e) {
                LOGGER.error("checkInternalDataBase::operation error" + e.toString(), null);
            } finally {
                db.close();
            }
            File dbFile = new File(internalPath);
            if (dbFile.exists() && dbFile.canRead()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Version 56 step. Rebuilds linked_notes with note_share_date and note_share_key set to NULL
     * for existing rows, in one transaction.
     */
    private void migrateLinkedNotesTable(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion4_4_NoteTable", null);
        db.beginTransaction();
        try {
            String tempTable = "linked_notes_temp";
            createLinkedNotesTable(db, tempTable);
            String query = "INSERT INTO " +
                    tempTable +
                    "( guid,notebook_guid,title,content_length,content_hash,created,updated,deleted,is_active," +
                    "usn,cached,dirty,city,state,country,subject_date,latitude,longitude,altitude,author,source," +
                    "source_url,source_app,task_date,task_complete_date,task_due_date,place_name,content_class," +
                    "note_share_date,note_share_key,linked_notebook_guid)" +
                    " SELECT guid,notebook_guid,title,content_length,content_hash,created,updated,deleted,is_active," +
                    "usn,cached,dirty,city,state,country,subject_date,latitude,longitude,altitude,author,source," +
                    "source_url,source_app,task_date,task_complete_date,task_due_date,place_name,content_class," +
                    " NULL " +
                    "," +
                    " NULL " +
                    "," +
                    "linked_notebook_guid" +
                    " FROM linked_notes;";
            db.execSQL(query);
            db.execSQL("DROP TABLE linked_notes");
            db.execSQL("ALTER TABLE " + tempTable + " RENAME TO linked_notes");
            // Dropping linked_notes removed its indexes, so both are created again on the renamed
            // table.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (" +
                    "linked_notebook_guid);");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");


            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Version 77 step in two phases. First, in a transaction, snippets_table is rebuilt with
     * res_guid NULL and bit_mask 0. Then, outside any transaction, each resource whose app data
     * has key postit points its note's snippet at that resource, with mime image/jpeg. Personal
     * notes get bit_mask 0 and linked notes bit_mask 1. Errors in the second phase are logged and
     * swallowed, so onUpgrade continues.
     */
    private void migratePostItSnippets(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion5_6_1", null);
        Cursor c = null;
        Cursor resCursor = null;

        db.beginTransaction();

        try {
            String tempTable = "snippets_table_new";

            LOGGER.debug("upgradeToVersion5_6_1:creating temp table", null);

            createSnippetsTable(db, tempTable);

            LOGGER.debug("upgradeToVersion5_6_1:created temp table", null);

            String query = "INSERT INTO " +
                    tempTable +
                    " SELECT " +
                    "note_guid" +
                    " ,usn" +
                    " ,mime_type" +
                    " ,res_count" +
                    " ,has_multiple_mime_types" +
                    " ,snippet" +
                    " ,null AS res_guid" +
                    ",0 AS bit_mask" +
                    " FROM snippets_table;";


            db.execSQL(query);

            LOGGER.debug("upgradeToVersion5_6_1:inserted rows from old to new table", null);

            db.execSQL("DROP TABLE snippets_table");

            LOGGER.debug("upgradeToVersion5_6_1:drop old table", null);

            db.execSQL("ALTER TABLE " + tempTable + " RENAME TO snippets_table");

            LOGGER.debug("upgradeToVersion5_6_1:renamed new table", null);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        // Starts only after the rebuild has committed, so a failure here keeps the new layout and
        // only skips some snippet updates.
        try {
            //check resource app data for existing post it notes - personal stuff
            LOGGER.debug("upgradeToVersion5_6_1:scanning for existing post it:personal", null);
            String[] cols = new String[]{"guid"};
            String selection = "key" + "=?";
            String[] selectionArgs = new String[]{"postit"};
            c = db.query("resource_app_data", cols, selection, selectionArgs, null, null, null);
            if (c != null && c.moveToFirst()) {

                String[] proj = new String[]{"note_guid"};
                String sel = "guid" + "=?";
                String resGuidStr = null;

                int rowsChanged = 0;
                while (!c.isAfterLast()) {
                    resGuidStr = c.getString(0);

                    if (!TextUtils.isEmpty(resGuidStr)) {

                        //get the note guid for the resource
                        String[] args = new String[]{resGuidStr};

                        // The cursor from the previous resource guid is closed before being
                        // replaced.
                        if (null != resCursor) {
                            resCursor.close();
                        }
                        resCursor = db.query("resources", proj, sel, args, null, null, null);
                        if (null != resCursor && resCursor.moveToFirst()) {
                            while (!resCursor.isAfterLast()) {
                                String noteGuidStr = resCursor.getString(0);
                                if (!TextUtils.isEmpty(noteGuidStr)) {
                                    ContentValues vals = new ContentValues();
                                    vals.put("mime_type", "image/jpeg");
                                    vals.put("res_guid", resGuidStr);
                                    vals.put("bit_mask", 0);

                                    // Only rows with bit_mask 0 match. Example: a personal match
                                    // sets res_guid R1 with bit_mask 0, and a later linked match
                                    // can still overwrite it with R2 and 1. Once bit_mask is 1,
                                    // further updates skip that row.
                                    rowsChanged = db.update("snippets_table",
                                            vals,
                                            "note_guid=?" + " AND " + "bit_mask=0",
                                            new String[]{noteGuidStr});

                                    LOGGER.debug("upgradeToVersion5_6_1:post it snippet updated for note guid = " + noteGuidStr + " rows changed = " + rowsChanged, null);
                                }

                                resCursor.moveToNext();
                            }
                        }
                    }

                    c.moveToNext();
                }
            }
            if (null != c) {
                c.close();
                c = null;
            }
            if (null != resCursor) {
                resCursor.close();
                resCursor = null;
            }

            LOGGER.debug("upgradeToVersion5_6_1:done scanning for existing post it:personal", null);

            LOGGER.debug("upgradeToVersion5_6_1:scanning for existing post it:linked", null);
            // The key=? selection is reused from the personal pass; only the tables change to the
            // linked ones.
            cols = new String[]{"guid"};
            selectionArgs = new String[]{"postit"};
            c = db.query("linked_resource_app_data", cols, selection, selectionArgs, null, null, null);
            if (c != null && c.moveToFirst()) {

                String[] proj = new String[]{"note_guid"};
                String sel = "guid" + "=?";
                String resGuidStr = null;
                int rowsChanged = 0;

                while (!c.isAfterLast()) {
                    resGuidStr = c.getString(0);

                    if (!TextUtils.isEmpty(resGuidStr)) {

                        //get the note guid for the resource
                        String[] args = new String[]{resGuidStr};

                        if (null != resCursor) {
                            resCursor.close();
                        }
                        resCursor = db.query("linked_resources", proj, sel, args, null, null, null);

                        if (null != resCursor && resCursor.moveToFirst()) {
                            while (!resCursor.isAfterLast()) {
                                String noteGuidStr = resCursor.getString(0);

                                if (!TextUtils.isEmpty(noteGuidStr)) {
                                    ContentValues vals = new ContentValues();
                                    vals.put("mime_type", "image/jpeg");
                                    vals.put("res_guid", resGuidStr);
                                    vals.put("bit_mask", 1);

                                    rowsChanged = db.update("snippets_table",
                                            vals,
                                            "note_guid=?" + " AND " + "bit_mask=0",
                                            new String[]{noteGuidStr});

                                    LOGGER.debug("upgradeToVersion5_6_1:post it snippet updated for linked note guid = " + noteGuidStr + " rows changed = " + rowsChanged, null);
                                }

                                resCursor.moveToNext();
                            }
                        }
                    }

                    c.moveToNext();
                }
            }
            if (null != c) {
                c.close();
                c = null;
            }
            if (null != resCursor) {
                resCursor.close();
                resCursor = null;
            }

            LOGGER.debug("upgradeToVersion5_6_1:done scanning for existing post it:linked", null);
        } catch (Throwable ta) {
            LOGGER.error("upgradeToVersion5_6_1:", ta);
        } finally {
            // Cursors can still be open when an exception left the loops early. Close errors are
            // ignored.
            try {
                if (null != c) {
                    c.close();
                    c = null;
                }
            } catch (Throwable th) {
            }

            try {
                if (null != resCursor) {
                    resCursor.close();
                    resCursor = null;
                }
            } catch (Throwable th) {
            }
        }

        LOGGER.debug("upgradeToVersion5_6_1:done", null);
    }

    /**
     * Forgets the recorded file and marks the database not created. The next getInstance2 then
     * looks for an internal file or a new path, and the onCreate that follows counts as first
     * creation.
     */
    public static void clearDbFilePath(AppAccountInfo a) {
        LOGGER.debug("clearDBFilePath()", null);
        a.setLastDbFilePath(null);
        a.setDbCreated(false);
    }

    /**
     * Version 80 step. Rebuilds sync_errors with usn, time and recoverable_err 0 and both hashes
     * NULL for every copied row.
     */
    private void migrateSyncErrorsTable(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion5_7_1:", null);
        db.beginTransaction();

        try {
            String tempTable = "sync_errors_new";

            LOGGER.debug("upgradeToVersion5_7_1:creating table:" + tempTable, null);

            createSyncErrorsTable(db, tempTable);

            LOGGER.debug("upgradeToVersion5_7_1:created table:" + tempTable, null);
            // Removes rows left in a temp table of the same name, since CREATE ... IF NOT EXISTS
            // keeps an existing one.
            db.execSQL("DELETE FROM " + tempTable + ";");

            String query = "INSERT INTO " +
                    tempTable +
                    " SELECT " +
                    "guid" +
                    " ,linked_notebook_guid" +
                    " ,type" +
                    " ,date" +
                    " ,count" +
                    " ,error" +
                    " ,0 AS usn" +
                    " ,0 AS time" +
                    " ,NULL AS content_hash" +
                    " ,NULL AS title_hash" +
                    " ,0 AS recoverable_err" +
                    " FROM sync_errors;";


            db.execSQL(query);

            LOGGER.debug("upgradeToVersion5_7_1:inserted rows from old to new table", null);

            db.execSQL("DROP TABLE sync_errors");

            LOGGER.debug("upgradeToVersion5_7_1:drop old table", null);

            db.execSQL("ALTER TABLE " + tempTable + " RENAME TO sync_errors");

            LOGGER.debug("upgradeToVersion5_7_1:renamed new table", null);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Version 81 step. Rebuilds linked_notebooks in the newest layout, with user_id 0 for existing
     * rows. The INSERT has no column list, so this SELECT must follow createLinkedNotebooksTable's
     * order column for column.
     */
    private void migrateLinkedNotebooksUserId(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion5_7_1_1:", null);
        db.beginTransaction();

        try {
            String tempTable = "linked_notebooks_new";

            LOGGER.debug("upgradeToVersion5_7_1_1:creating table:" + tempTable, null);

            createLinkedNotebooksTable(db, tempTable);

            LOGGER.debug("upgradeToVersion5_7_1_1:created table:" + tempTable, null);
            db.execSQL("DELETE FROM " + tempTable + ";");

            String query = "INSERT INTO " +
                    tempTable +
                    " SELECT " +
                    "guid" +
                    ",usn" +
                    ",share_name" +
                    " ,user_name" +
                    " ,shard_id" +
                    " ,share_key" +
                    " ,uri" +
                    " ,uploaded" +
                    " ,sync_mode" +
                    " ,notebook_guid" +
                    " ,notestore_url" +
                    " ,web_prefix_url" +
                    " ,stack" +
                    " ,dirty" +
                    " ,permissions" +
                    " ,business_id" +
                    " ,subscription_settings" +
                    " ,are_subscription_settings_dirty" +
                    " ,share_id" +
                    " ,0 AS user_id" +
                    " FROM linked_notebooks;";


            db.execSQL(query);

            LOGGER.debug("upgradeToVersion5_7_1_1:inserted rows from old to new table", null);

            db.execSQL("DROP TABLE linked_notebooks");

            LOGGER.debug("upgradeToVersion5_7_1_1:drop old table", null);

            db.execSQL("ALTER TABLE " + tempTable + " RENAME TO linked_notebooks");

            LOGGER.debug("upgradeToVersion5_7_1_1:renamed new table", null);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Version 82 step, run on a new thread so onUpgrade does not wait for it. If the current valid
     * account's user directory holds unsaved_notes, that directory is moved to the shared
     * unsaved-notes path. Throwables inside the thread and from starting it are caught and logged,
     * so this step cannot make onUpgrade fail.
     */
    private void moveUnsavedNotesDirectory() {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        LOGGER.debug("moving files/user-xxxx/unsaved_notes directory to files/unsaved_notes ...", null);
                        BaseAccount account = AppComponents.accountManager().getAccount();
                        if (account.isValid()) {
                            String unsavedNotesPath = AppComponents.file().getUserDirectory(account.getInfo().getAccountNumber(), false) + "/unsaved_notes";
                            File oldDir = new File(unsavedNotesPath);
                            File newDir = new File(AppComponents.file().getUnsavedNotesPath());

                            if (oldDir.exists()) {
                                FileUtils2.moveDirectory(oldDir, newDir);
                            }
                            LOGGER.debug("... done", null);
                        }
                    } catch (Throwable e) {
                        LOGGER.error("... failed to delete temporary files in unsaved notes path", null);
                    }
                }
            }.start();
        } catch (Throwable ta) {
            LOGGER.error("... failed to delete temporary files in unsaved notes path", null);
        }
    }

    /**
     * Linked thumbnail table keyed by (linked_notebook_guid, note_guid). download_failure_count is
     * the column the version 62 step fills with 0.
     */
    private static void createLinkedNoteThumbnailsTable(SQLiteDatabase db, String tableName) {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        b.append("note_guid").append(" VARCHAR(36) NOT NULL,");
        b.append("mime_type").append(" VARCHAR(256),");
        b.append("usn").append(" INTEGER NOT NULL,");
        b.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,");
        b.append("download_failure_count").append(" INTEGER NOT NULL,");
        b.append("PRIMARY KEY (");
        b.append("linked_notebook_guid").append(",");
        b.append("note_guid").append("));");

        db.execSQL(b.toString());
    }

    /**
     * linked_notes layout up to note_share_key, used by the version 56 step. guid is not declared
     * NOT NULL, but it is part of the composite key with linked_notebook_guid.
     */
    private static void createLinkedNotesTable(SQLiteDatabase db, String tableName)
            throws SQLException {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        b.append("guid").append(" VARCHAR(36),");
        b.append("notebook_guid").append(" VARCHAR(36) NOT NULL,");
        b.append("title").append(" VARCHAR(255) NOT NULL,");
        b.append("content_length").append(" INTEGER NOT NULL,");
        b.append("content_hash").append(" char(16) NOT NULL,");
        b.append("created").append(" INTEGER NOT NULL,");
        b.append("updated").append(" INTEGER NOT NULL,");
        b.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
        b.append("is_active").append(" INTEGER NOT NULL,");
        b.append("usn").append(" INTEGER NOT NULL,");
        b.append("cached").append(" INTEGER NOT NULL,");
        b.append("dirty").append(" INTEGER NOT NULL,");
        b.append("city").append(" TEXT,");
        b.append("state").append(" TEXT,");
        b.append("country").append(" TEXT,");
        b.append("subject_date").append(" INTEGER,");
        b.append("latitude").append(" REAL,");
        b.append("longitude").append(" REAL,");
        b.append("altitude").append(" REAL,");
        b.append("author").append(" TEXT,");
        b.append("source").append(" TEXT,");
        b.append("source_url").append(" TEXT,");
        b.append("source_app").append(" TEXT,");
        b.append("task_date").append(" INTEGER,");
        b.append("task_complete_date").append(" INTEGER,");
        b.append("task_due_date").append(" INTEGER,");
        b.append("place_name").append(" TEXT,");
        b.append("content_class").append(" TEXT,");
        b.append("note_share_date").append(" INTEGER, ");
        b.append("note_share_key").append(" TEXT, ");
        b.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,PRIMARY KEY (");
        b.append("linked_notebook_guid").append(",").append("guid").append("));");

        db.execSQL(b.toString());
    }

    /**
     * Same columns as createLinkedNotesTable plus creator_id and last_editor_id, both NOT NULL
     * DEFAULT 0. The version 74 step supplies 0, 0 for them by position.
     */
    private static void createLinkedNotesWithCreatorTable(SQLiteDatabase db, String tableName)
            throws SQLException {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        b.append("guid").append(" VARCHAR(36),");
        b.append("notebook_guid").append(" VARCHAR(36) NOT NULL,");
        b.append("title").append(" VARCHAR(255) NOT NULL,");
        b.append("content_length").append(" INTEGER NOT NULL,");
        b.append("content_hash").append(" char(16) NOT NULL,");
        b.append("created").append(" INTEGER NOT NULL,");
        b.append("updated").append(" INTEGER NOT NULL,");
        b.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
        b.append("is_active").append(" INTEGER NOT NULL,");
        b.append("usn").append(" INTEGER NOT NULL,");
        b.append("cached").append(" INTEGER NOT NULL,");
        b.append("dirty").append(" INTEGER NOT NULL,");
        b.append("city").append(" TEXT,");
        b.append("state").append(" TEXT,");
        b.append("country").append(" TEXT,");
        b.append("subject_date").append(" INTEGER,");
        b.append("latitude").append(" REAL,");
        b.append("longitude").append(" REAL,");
        b.append("altitude").append(" REAL,");
        b.append("author").append(" TEXT,");
        b.append("source").append(" TEXT,");
        b.append("source_url").append(" TEXT,");
        b.append("source_app").append(" TEXT,");
        b.append("task_date").append(" INTEGER,");
        b.append("task_complete_date").append(" INTEGER,");
        b.append("task_due_date").append(" INTEGER,");
        b.append("place_name").append(" TEXT,");
        b.append("content_class").append(" TEXT,");
        b.append("note_share_date").append(" INTEGER, ");
        b.append("note_share_key").append(" TEXT, ");
        b.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,");
        b.append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ");
        b.append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ");
        b.append("PRIMARY KEY (");
        b.append("linked_notebook_guid").append(",").append("guid").append("));");

        db.execSQL(b.toString());
    }

    /**
     * Key/value table per linked notebook. The key spans guid, key and linked_notebook_guid, so
     * the same guid and key can appear once per linked notebook.
     */
    private static void createLinkedKeyValueTable(SQLiteDatabase db, String tableName)
            throws SQLException {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        b.append("guid").append(" VARCHAR(36) NOT NULL,");
        b.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,");
        b.append("key").append(" TEXT NOT NULL,");
        b.append("value").append(" TEXT, PRIMARY KEY ( ");
        b.append("guid").append(" , ").append("key").append(" , ").append("linked_notebook_guid").append("));");

        db.execSQL(b.toString());
    }

    /**
     * Linked resource layout. Unlike resources, mime and length are NOT NULL and the key is
     * (linked_notebook_guid, guid). linked_notebook_guid sits before reco_cached, and the version
     * 76 SELECT follows that order.
     */
    private static void createLinkedResourcesTable(SQLiteDatabase db, String tableName)
            throws SQLException {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        b.append("guid").append(" VARCHAR(36),");
        b.append("note_guid").append(" VARCHAR(36) NOT NULL,");
        b.append("resource_file").append(" VARCHAR(256),");
        b.append("mime").append(" VARCHAR(256) NOT NULL,");
        b.append("width").append(" INTEGER,");
        b.append("height").append(" INTEGER,");
        b.append("usn").append(" INTEGER,");
        b.append("hash").append(" char(16) NOT NULL,");
        b.append("cached").append(" INTEGER NOT NULL,");
        b.append("length").append(" INTEGER NOT NULL,");
        b.append("dirty").append(" INTEGER NOT NULL,");
        b.append("has_recognition").append(" INTEGER NOT NULL,");
        b.append("source_url").append(" TEXT,");
        b.append("timestamp").append(" INTEGER,");
        b.append("latitude").append(" REAL,");
        b.append("longitude").append(" REAL,");
        b.append("altitude").append(" REAL,");
        b.append("camera_make").append(" TEXT,");
        b.append("camera_model").append(" TEXT,");
        b.append("filename").append(" TEXT,");
        b.append("attachment").append(" INTEGER,");
        b.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,");
        b.append("reco_cached").append(" INTEGER NOT NULL,");
        b.append("ink_signature").append(" TEXT,");
        b.append("PRIMARY KEY (").append("linked_notebook_guid").append("," ).append("guid").append("));");

        db.execSQL(b.toString());
    }

    /**
     * Personal thumbnail table keyed by note_guid. The version 62 step rebuilds note_thumbnails
     * with it, adding download_failure_count 0.
     */
    private static void createNoteThumbnailsTable(SQLiteDatabase db, String tableName) {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        b.append("note_guid").append(" VARCHAR(36) PRIMARY KEY,");
        b.append("mime_type").append(" VARCHAR(256),");
        b.append("usn").append(" INTEGER NOT NULL,");
        b.append("download_failure_count").append(" INTEGER NOT NULL);");

        db.execSQL(b.toString());
    }

    @SneakyThrows
    public synchronized SQLiteDatabase getWritableDatabaseOrRecover(boolean recover) {
        if (!account.isValid()) {
            LOGGER.error("onUpgrade() account mismatch", null);
            throw new IOException();
        }
        SQLiteDatabase db = null;

        try {
            // The framework runs onCreate or onUpgrade and onOpen inside this call. Their
            // exceptions, including the IOException onUpgrade throws after a failed early step,
            // arrive in the catch below.
            db = super.getWritableDatabase();

            // Test preference that throws after a successful open. Control then enters recovery
            // with db already assigned, and that database is what gets returned.
            if (AppPreferences.TestPreferences.forceDbOpenError.value()) {
                throw new RuntimeException("FORCING DB OPEN ERROR");
            }
            if (db.isReadOnly()) {
                Intent readOnly = new Intent("com.obnevio.action.DB_READ_ONLY");
                AppComponents.accountManager().putAccountInfo(readOnly, account);
                ContextDeviceKt.sendEvernoteBroadcast(appContext, readOnly);
            }
        } catch (Throwable e) {
            // Without recovery the failure is logged and null is returned; no broadcast or repair
            // happens.
            if (!recover) {
                LOGGER.error("getWritableDatabase(): not attempting exception recovery", null);
                return null;
            }
            LOGGER.error("getWritableDatabase()", e);
            // True here means the recorded file exists on removable storage.
            boolean isOnSdCard = isDbFileAccessible(Evernote.getAppContext(), account.getInfo());
            if (isOnSdCard) {
                if (!DbMigrationHelper.isSdCardAvailable(appContext)) {
                    return null;
                }
            }
            // getSdCardError returns the checking_sdcard text while the card is still being
            // checked. Returning null then leaves that state without starting repair.
            if (isOnSdCard && appContext.getString(R.string.checking_sdcard).equals(DbMigrationHelper.getSdCardError(appContext))) {
                return null;
            }

            // A StackOverflowError is rewrapped as a corruption exception, so it takes the repair
            // branch when the database was created before.
            if (e instanceof StackOverflowError) {
                e = new SQLiteDatabaseCorruptException("stack overflow error");
            }

            try {
                // The error is reported only when some account exists; a failure to report is
                // ignored.
                if (AppComponents.accountManager().hasAccounts()) {
                    CrashReporter.reportException(e);
                }
            } catch (Exception ex) {
                //ignore
            }

            // The created flag separates a failed open from a failed first creation. Example: flag
            // true with SQLiteDatabaseCorruptException deletes and resets; flag true with any
            // other error broadcasts db_opening_failed; flag false broadcasts db_creation_failed.
            // Each broadcast text has the exception text appended on a new line.
            boolean dbKeyValid = account.getInfo().isDatabaseCreated();
            LOGGER.error("openOrCreateDatabase()::isOpen=" + dbKeyValid + "::Exception" + e.toString(), e);
            if (dbKeyValid && e instanceof SQLiteDatabaseCorruptException) {
                handleDbCorruption(appContext, true, account);
            } else {
                Intent dbOpenCreationFailed = new Intent("com.obnevio.action.DB_OPEN_CREATION_FAILED");
                AppComponents.accountManager().putAccountInfo(dbOpenCreationFailed, account);
                String text;
                if (dbKeyValid) {
                    text = appContext.getString(R.string.db_opening_failed);
                } else {
                    text = appContext.getString(R.string.db_creation_failed);
                }
                dbOpenCreationFailed.putExtra(Intent.EXTRA_TEXT, text + "\n" + e.toString());
                ContextDeviceKt.sendEvernoteBroadcast(appContext, dbOpenCreationFailed);
            }
        }
        // Null when the framework call itself failed, so callers must handle a null result.
        return db;
    }

    /**
     * Every plain getWritableDatabase call takes the recovering path.
     * getWritableDatabaseOrRecover(false) gives a null result on failure with no repair.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return getWritableDatabaseOrRecover(true);
    }

    /**
     * Called for a file with no schema version. When the account already records a created
     * database, the empty file is treated as one the platform deleted after corruption, and the
     * reset runs without deleting files. If the database was on the SD card, the account's
     * database is closed and no tables are made here. Otherwise every table, index and seed row is
     * created, then the flag and this file's path are recorded.
     */
    @SneakyThrows
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!account.isValid()) {
            LOGGER.error("Won't create DB because not logged in", null);
            throw new IOException();
        }
        boolean dbAlreadyCreated = account.getInfo().isDatabaseCreated();
        LOGGER.debug("onCreate() version=" + db.getVersion() + " dbAlreadyCreated=" + dbAlreadyCreated, null);
        if (dbAlreadyCreated) {
            LOGGER.error("LOOKS LIKE THE PLATFORM DELETED THE DB BECAUSE OF CORRUPTION!!!!!!!!!!", null);
            LOGGER.error("NOW WE HAVE TO RESYNC EVERYTHING", null);
            boolean isOnSdCard = handleDbCorruption(appContext, false, account);
            if (isOnSdCard) {
                // No tables are created in this file. The cleared path makes the next getInstance2
                // choose another file.
                account.closeDatabase();
                return;
            }
        }

        WorkspaceToNotebookTableUpgrade.createTable(db);
        WorkspacesTableUpgrade.createTable(db);
        WorkspaceMembershipTableUpgrade.createTable(db);
        UploadStateTableUpgrade.createTable(db);
        StringGroupingLookupTableUpgrade.createTable(db);
        SearchDefinitionsTableUpgrade.createTable(db);
        // search_results is created inline; the version 71 step creates it again with these same
        // three columns.
        db.execSQL("CREATE TABLE search_results (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "search_def_id INTEGER NOT NULL," +
                "guid TEXT NOT NULL);");
        NotebooksTableUpgrade.createTable(db);
        SavedSearchesTableUpgrade.createTable(db);
        SearchHistoryTableUpgrade.createTable(db);
        // tags_table must exist before createSmartTagsTable, which counts its rows, and before
        // populateDefaultSmartTags, which inserts into its five columns by position.
        db.execSQL("CREATE TABLE IF NOT EXISTS tags_table (" +
                "guid VARCHAR(36) PRIMARY KEY," +
                "parent_guid VARCHAR(36)," +
                "name VARCHAR(100) NOT NULL UNIQUE," +
                "usn INTEGER NOT NULL," +
                "dirty INTEGER NOT NULL" + ");"
        );
        db.execSQL("CREATE TABLE IF NOT EXISTS error_log_table (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "operation VARCHAR(64) NOT NULL," +
                "err_time INTEGER NOT NULL," +
                "message VARCHAR(4096)" + ");");
        NotesTableUpgrade.createTable(db);
        db.execSQL("CREATE TABLE IF NOT EXISTS note_tag (" +
                "note_guid VARCHAR(36) NOT NULL," +
                "tag_guid VARCHAR(36) NOT NULL," +
                "PRIMARY KEY (note_guid,tag_guid));");
        // Two indexes cover lookups by note then tag and by tag then note.
        db.execSQL("CREATE INDEX IF NOT EXISTS tag_note_idx ON note_tag(note_guid, tag_guid);");
        db.execSQL("CREATE INDEX IF NOT EXISTS note_tag_idx ON note_tag(tag_guid, note_guid);");
        createResourcesTable(db, "resources");
        db.execSQL("CREATE INDEX IF NOT EXISTS resources_note_guid ON resources (" +
                "note_guid);");

        db.execSQL("CREATE TABLE IF NOT EXISTS guid_updates (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "usn INTEGER NOT NULL, " +
                "new_guid VARCHAR(36) NOT NULL, " +
                "old_guid VARCHAR(36) NOT NULL" + ");");
        RemoteNotebooksTableUpgrade.createTable(db);
        LinkedNotesTableUpgrade.createTable(db);
        LinkedTagsTableUpgrade.createTable(db);
        db.execSQL("CREATE TABLE IF NOT EXISTS linked_note_tag (" +
                "note_guid VARCHAR(36) NOT NULL," +
                "tag_guid VARCHAR(36) NOT NULL," +
                "linked_notebook_guid VARCHAR(36) NOT NULL," +
                "PRIMARY KEY (linked_notebook_guid,"
                + "note_guid,"
                + "tag_guid));");
        db.execSQL("CREATE INDEX IF NOT EXISTS tag_note_idx ON linked_note_tag(note_guid, tag_guid);");
        db.execSQL("CREATE INDEX IF NOT EXISTS note_tag_idx ON linked_note_tag(tag_guid, note_guid);");
        // Uses the helper layout so the version 76 rebuild and a fresh install end up with the
        // same columns.
        createLinkedResourcesTable(db, "linked_resources");
        db.execSQL("CREATE INDEX IF NOT EXISTS linked_resources_note_guid ON "
                + "linked_resources (" +
                "note_guid);");
        db.execSQL("CREATE TABLE IF NOT EXISTS linked_search_history (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "query TEXT NOT NULL UNIQUE," +
                "updated INTEGER," +
                "linked_notebook_guid VARCHAR(36)" +
                ");");
        SyncStateTableUpgrade.createTable(db);
        createSyncErrorsTable(db, "sync_errors");
        DataLossReportsTableUpgrade.createTable(db);
        // No IF NOT EXISTS here, so creation can throw, for example when search_index already
        // exists. The exception is ignored so the remaining tables are still created.
        try {
            db.execSQL("CREATE VIRTUAL TABLE search_index USING fts3 (" +
                    "note_guid VARCHAR(36) NOT NULL," +
                    "content_id VARCHAR(36)," +
                    "dirty INTEGER NOT NULL," +
                    "keywords);");
        } catch (Exception e) {
            //ignore
        }

        // Same statement the version 51 step uses, so upgraded and fresh databases share this
        // layout.
        db.execSQL("CREATE TABLE IF NOT EXISTS note_attribs_map_data (" +
                "guid VARCHAR(36) NOT NULL," +
                "key TEXT NOT NULL," +
                "value TEXT ," +
                "map_type TEXT NOT NULL, PRIMARY KEY (guid,key));");

        db.execSQL("CREATE TABLE IF NOT EXISTS linked_note_attribs_map_data (" +
                "guid VARCHAR(36) NOT NULL," +
                "key TEXT NOT NULL," +
                "value TEXT," +
                "map_type TEXT NOT NULL," +
                "linked_notebook_guid VARCHAR(36) NOT NULL, PRIMARY KEY ( guid , key , linked_notebook_guid));");

        createKeyValueTable(db, "resource_app_data");
        createLinkedKeyValueTable(db, "linked_resource_app_data");
        // The unique index on (shortcut_type, identifier) rejects a second shortcut with the same
        // type and identifier.
        db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts (" +
                "shortcut_order INTEGER NOT NULL," +
                "shortcut_type VARCHAR NOT NULL," +
                "identifier VARCHAR(100)," +
                "linked_notebook_guid VARCHAR(36)" +
                ");"
        );

        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " +
                "shortcuts_identifier ON shortcuts(" +
                "shortcut_type," +
                "identifier);");

        db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts_log(" +
                "shortcut_type VARCHAR NOT NULL," +
                "identifier VARCHAR(36)," +
                "linked_notebook_guid VARCHAR(36)," +
                "caused_local_modification integer default 0" +
                ");"
        );
        // Sets the account's stored shortcut count to 0, matching the empty shortcuts table.
        account.getInfo().setShortcutCount(0);

        createSnippetsTable(db, "snippets_table");
        // Seeds one sticker row per smart-tag value. Tag guids are filled later by
        // populateDefaultSmartTags, not here.
        createSmartTagsTable(db, "smart_tags_table");

        UserInfoTableUpgrade.createTable(db);
        SharedNotebookTableUpgrade.createTable(db);
        IdentitiesTableUpgrade.createTable(db);
        MessageAttachmentsTableUpgrade.createTable(db);
        MessagesTableUpgrade.createTable(db);
        MessageThreadParticipantsTableUpgrade.createTable(db);
        MessageThreadsTableUpgrade.createTable(db);
        MessageThreadChangesTableUpgrade.createTable(db);
        OutboundMessageThreadsTableUpgrade.createTable(db);
        OutboundMessagesTableUpgrade.createTable(db);
        OutboundMessageAttachmentsTableUpgrade.createTable(db);
        OutboundThreadContactsTableUpgrade.createTable(db);
        UserProfileTableUpgrade.createTable(db);
        SharedNotesTableUpgrade.createTable(db);
        OutboundMessageThreadChangesTableUpgrade.createTable(db);
        OutboundReshareRecipientsTableUpgrade.createTable(db);
        DuplicateRemoteNotebooksTableUpgrade.createTable(db);
        TaskTableUpgrade.createTable(db);
        TaskRuleTableUpgrade.createTable(db);
        EventTableUpgrade.createTable(db);
        FestivalTableUpgrade.createTable(db);
        VelviTraMigration.createTable(db);
        VelviTraNotebookMigration.createTable(db);
        VelviTraNoteMigration.createTable(db);
        VelviTraMemberMigration.createTable(db);
        // The websocket tables receive 141, the same version the constructor passes to the
        // framework.
        WebSocketTables.INSTANCE.createTable(db, "websocket", 141);
        TaskNoteTableUpgrade.createTable(db);
        LibrarySchema.onCreate(db);

        // Recorded only after every table exists. If a statement above throws, the flag stays
        // unset and the next attempt counts as first creation.
        account.getInfo().setDbCreated(true);
        account.getInfo().setLastDbFilePath(db.getPath());

    }

    /**
     * Runs on every successful open, after create or upgrade. A read-only database sends the
     * read-only broadcast, here without account info attached.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        LOGGER.debug("onOpen()+++++++++", null);
        super.onOpen(db);
        if (db.isReadOnly()) {
            LOGGER.debug("onOpen()::isReadOnly()=" + db.isReadOnly() + "++++++++++++++++++++++++++++++++++++", null);
            Intent readOnly = new Intent("com.obnevio.action.DB_READ_ONLY");
            ContextDeviceKt.sendEvernoteBroadcast(appContext, readOnly);
        }
    }

    /**
     * Receives the file's stored version and 141. Legacy steps are guarded by oldVersion < N and
     * run in ascending order, each assuming the schema the earlier ones left. Example: version 60
     * runs every step from 61 up. Failures before the version 57 marker clear the path and flag
     * and throw IOException. Later failures propagate as they are, and
     * getWritableDatabaseOrRecover catches them.
     */
    @SneakyThrows
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOGGER.debug("onUpgrade()::oldVersion=" + oldVersion + "::to::" + newVersion, null);
        if (!account.isValid()) {
            LOGGER.error("onUpgrade() account mismatch", null);
            throw new IOException();
        }
        SharedPreferences appPrefs = AppPreferences2.getAppPreferences(appContext);
        SharedPreferences promoPrefs = PromoHandler.getPromoPrefs(appContext);
        // Removes the stored promo last-checked time on every upgrade.
        promoPrefs.edit().remove("PROMO_CODE_LAST_SERVER_CHECKED").apply();
        // Start time for the duration logged at the end.
        long now = System.currentTimeMillis();

        // show the "upgrading db" note, but let it continue upgrading in the background
        try {
            // The toast is posted to the main looper, so the upgrade continues without waiting for
            // it; errors from showing it are ignored.
            final Handler handler = new Handler(appContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ToastUtils.showMessageWithGravity(R.string.upgrade_db, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                    } catch (Exception ex) {
                        //ignore
                    }
                }
            });
        } catch (Exception ex) {
            //ignore
        }
        try {
            // Example: oldVersion 50 runs all four steps in this block, and oldVersion 54 runs
            // only the version 55 and 56 steps.
            if (oldVersion < 51) {
                migrateAppDataToAttribsMap(db);
            }

            if (oldVersion < 53) {
                LOGGER.debug("upgradeToVersion4_3", null);
                // Both content_class indexes are created in one transaction; with IF NOT EXISTS an
                // index already present is left as it is.
                db.beginTransaction();
                try {
                    String queryNotes = "CREATE INDEX IF NOT EXISTS notes_content_class ON notes (content_class);";
                    db.execSQL(queryNotes);

                    String queryLinkedNotes = "CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);";
                    db.execSQL(queryLinkedNotes);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            if (oldVersion < 55) {
                migrateLinkedNotebooksPermissions(db);
            }

            if (oldVersion < 56) {
                migrateLinkedNotesTable(db);
            }

        } catch (Exception e) {
            // Clearing the path and flag sends the next getInstance2 to the internal file or a new
            // path, where onCreate counts as first creation. The IOException aborts this open.
            LOGGER.error("onUpgrade()::", e);
            account.getInfo().setLastDbFilePath(null);
            account.getInfo().setDbCreated(false);
            throw new IOException();
        }

        if (oldVersion < 57) {
            // Sets the upgradedFromLegacyDb preference for any file older than version 57.
            AppPreferences.upgradedFromLegacyDb.set(Boolean.TRUE);
        }

        // Moves the usn rows from sync_state into a new usn_state table, created without a default
        // row, then drops sync_state. All of this happens in one transaction.
        if (oldVersion < 58) {
            LOGGER.debug("upgradeToVersion5_0_Beta0", null);
            db.beginTransaction();
            try {
                String tempUsnTable = "usn_state";
                createUsnStateTable(db, tempUsnTable, false);
                db.execSQL("INSERT INTO " + tempUsnTable + "( usn) SELECT usn FROM sync_state;");
                db.execSQL("DROP TABLE sync_state");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Version 59 prepares directories and resets has_recognition to the DOCUMENT_SEARCH_STRING
        // value for resources whose mime is in OfflineSearchHelper's SQL list and whose length is
        // at most 10485760. It then enables offline search when that preference was never written
        // and search is supported, and queues a forced, delayed indexing intent with the account
        // attached.
        if (oldVersion < 59) {
            AppComponents.file().prepareDirectories(appContext);
            LOGGER.debug("upgradeToVersion5_0_Beta2", null);
            db.beginTransaction();
            try {
                //reset recognition type of old data
                ContentValues vals = new ContentValues();
                vals.put("has_recognition", ResourceKind.DOCUMENT_SEARCH_STRING.getValue());
                db.update("resources", vals,
                        "mime IN (" + OfflineSearchHelper.getStopWordsSql() + " )" +
                                " AND length <= 10485760", null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            List<String> supportedLocales = OfflineSearchUtil.SUPPORTED_LOCALES;
            // contains() keeps an explicit choice: the preference is set to true only when the key
            // was never written.
            if (!AppPreferences2.getAppPreferences(Evernote.getAppContext()).contains("ENABLE_OFFLINE_SEARCH")
                    && OfflineSearchUtil.isOfflineSearchSupported()) {
                appPrefs.edit().putBoolean("ENABLE_OFFLINE_SEARCH", true).apply();
            }

            Intent indexIntent = new Intent("com.obnevio.action.START_SEARCH_INDEXING")
                    .putExtra("EXTRA_FORCED_RUN", true).putExtra("EXTRA_DELAY", true);
            AppComponents.accountManager().putAccountInfo(indexIntent, account);
            int jobId = EvernoteService.JOB_ID;
            // The indexing intent is handed to EvernoteService through enqueueWork, so indexing
            // runs outside this upgrade.
            EvernoteJobIntentService.enqueueWork(EvernoteService.class, indexIntent);
        }

        if (oldVersion < 60) {
            LOGGER.debug("upgradeToVersion5_0_Beta3", null);
            db.beginTransaction();
            try {
                // Creates and seeds smart_tags_table when it does not yet exist.
                createSmartTagsTable(db, "smart_tags_table");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Version 61 replaces shortcuts and shortcuts_log with empty tables in the current layout,
        // discarding stored shortcuts. It then sets the account's last local update time to -1 and
        // its count to 0, to match the empty tables.
        if (oldVersion < 61) {
            LOGGER.debug("upgradeToVersion5_0_Beta4", null);
            db.beginTransaction();
            try {
                db.execSQL("DROP TABLE IF EXISTS shortcuts");
                db.execSQL("DROP TABLE IF EXISTS shortcuts_log");
                db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts (" +
                        "shortcut_order INTEGER NOT NULL," +
                        "shortcut_type VARCHAR NOT NULL," +
                        "identifier VARCHAR(100)," +
                        "linked_notebook_guid VARCHAR(36)" +
                        ");"
                );

                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " +
                        "shortcuts_identifier ON shortcuts(" +
                        "shortcut_type," +
                        "identifier);");

                db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts_log(" +
                        "shortcut_type VARCHAR NOT NULL," +
                        "identifier VARCHAR(36)," +
                        "linked_notebook_guid VARCHAR(36)," +
                        "caused_local_modification integer default 0" +
                        ");"
                );
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            account.getInfo().setShortcutsLastLocalUpdatedTime(-1L);
            account.getInfo().setShortcutCount(0);
        }
        if (oldVersion < 62) {
            LOGGER.debug("upgradeToVersion5_0_Beta5", null);
            LOGGER.debug("updating:" + "note_thumbnails", null);
            db.beginTransaction();
            try {
                // Rebuilds note_thumbnails with download_failure_count 0. The linked table follows
                // in its own transaction, so this copy stays committed even if the linked one
                // rolls back.
                String tempTable = "note_thumbnails" + "_new";
                createNoteThumbnailsTable(db, tempTable);
                String query = "INSERT INTO " + tempTable +
                        " SELECT " +
                        "note_guid," +
                        "mime_type," +
                        "usn," +
                        " 0 AS download_failure_count" +
                        " FROM note_thumbnails;";
                db.execSQL(query);
                db.execSQL("DROP TABLE note_thumbnails");
                db.execSQL("ALTER TABLE " + tempTable + " RENAME TO note_thumbnails");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            LOGGER.debug("updating:" + "linked_note_thumbnails", null);
            db.beginTransaction();
            try {
                String tempTable = "linked_note_thumbnails" + "_new";
                createLinkedNoteThumbnailsTable(db, tempTable);
                String query = "INSERT INTO " + tempTable +
                        " SELECT " +
                        "note_guid," +
                        "mime_type," +
                        "usn," +
                        "linked_notebook_guid," +
                        " 0 AS download_failure_count" +
                        " FROM linked_note_thumbnails;";
                db.execSQL(query);
                db.execSQL("DROP TABLE linked_note_thumbnails");
                db.execSQL("ALTER TABLE " + tempTable + " RENAME TO linked_note_thumbnails");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }
        if (oldVersion < 63) {
            LOGGER.debug("upgradeToVersion5_0_1", null);
            // Uses the account manager's current account. For a business user, linked notebooks
            // with that business id and the REVOKED sync mode get the ALL sync mode.
            BaseAccount a = AppComponents.accountManager().getAccount();
            if (a.isValid()) {
                if (a.getInfo().isBusinessUser()) {
                    LOGGER.debug("upgradeToVersion5_0_1::user is Business", null);
                    ContentValues vals = new ContentValues();
                    vals.put("sync_mode", SharingLevel.ALL.getValue());
                    db.update("linked_notebooks", vals, "business_id=? and sync_mode" +
                            " =? ", new String[]{String.valueOf(a.getInfo().getBusinessId()), String
                            .valueOf(SharingLevel
                                    .REVOKED.getValue())});
                }
            }
        }

        // Version 64: for each default sticker tag name with more than one case-insensitive match,
        // deletes rows with that exact name, usn 0 and dirty 1. Example: resource name Work, rows
        // "Work" (usn 0, dirty 1) and "work" (usn 5). The count is 2, and because name=? has no
        // NOCASE, only "Work" is deleted.
        if (oldVersion < 64) {
            try {
                LOGGER.debug("upgradeToVersion5_0_2", null);
                BaseAccount a = AppComponents.accountManager().getAccount();
                if (a.isValid()) {
                    LOGGER.debug("upgradeToVersion5_0_1::user is signed in", null);
                    String[] defaultTags = Evernote.getAppContext().getResources().getStringArray(R.array
                            .amsc_smartnb_sticker_default_tag);
                    defaultTags = CollectionUtils.removeEmptyStrings(defaultTags, false);
                    for (String tag : defaultTags) {
                        Cursor c = null;
                        try {
                            String tempSelect = "name" + " =? COLLATE NOCASE";
                            String[] tempselArgs = new String[]{tag};
                            c = db.rawQuery("select guid from tags_table where (" + tempSelect + ")", tempselArgs);
                            // getCount() > 1 requires at least two case-insensitive matches; a
                            // single matching tag is left alone.
                            if (c != null && c.moveToFirst() && c.getCount() > 1) {
                                db.delete("tags_table", "name=? AND usn=? AND dirty=?", new String[]{tag, "0", String.valueOf(1)});
                            }
                        } catch (Exception e) {
                            // A failure for one tag is logged and the loop continues with the next
                            // tag.
                            LOGGER.error("upgradeToVersion5_0_2:" + "-continuing", e);

                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                LOGGER.error("upgradeToVersion5_0_2:", ex);
            }
        }

        if (oldVersion < 65) {
            LOGGER.debug("upgradeToVersion5_1_Beta0", null);
            db.beginTransaction();
            try {
                // Creates snippets_table when it is missing and sets the reminder flag on the
                // current valid account.
                createSnippetsTable(db, "snippets_table");
                BaseAccount a = AppComponents.accountManager().getAccount();
                if (a.isValid()) {
                    a.getInfo().setReminderFlag(true);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 67) {
            LOGGER.debug("upgradeToVersion5_1_Beta2", null);
            db.beginTransaction();
            try {
                String tempTable = "linked_notebooks" + "_new";
                // Version 67 rebuilds linked_notebooks with subscription_settings,
                // are_subscription_settings_dirty and share_id all 0 for existing rows.
                createLinkedNotebooksWithSubscriptionTable(db, tempTable);
                String query = "INSERT INTO " + tempTable +
                        " SELECT " +
                        "guid," +
                        "usn," +
                        "share_name," +
                        "user_name," +
                        "shard_id," +
                        "share_key," +
                        "uri," +
                        "uploaded," +
                        "sync_mode ," +
                        "notebook_guid," +
                        "notestore_url," +
                        "web_prefix_url," +
                        "stack," +
                        "dirty," +
                        "permissions," +
                        "business_id," +
                        "0 AS subscription_settings," +
                        "0 AS are_subscription_settings_dirty," +
                        "0 AS share_id " +
                        "FROM linked_notebooks";
                db.execSQL(query);
                db.execSQL("DROP TABLE linked_notebooks");
                db.execSQL("ALTER TABLE " + tempTable + " RENAME TO linked_notebooks");
                db.setTransactionSuccessful();
            } finally {
                // SYNC_LINKED_NOTEBOOKS is marked done before endTransaction, whether the copy
                // committed or rolled back.
                BaseAccount a = AppComponents.accountManager().getAccount();
                if (a.isValid()) {
                    a.getInfo().markOneTimeTaskDone(AppAccountInfo.OneTimeTask.SYNC_LINKED_NOTEBOOKS);
                }
                db.endTransaction();
            }
        }

        if (oldVersion < 68) {
            SharedPreferences prefs = AppPreferences2.getAppPreferences(appContext);
            //check the pref
            try {
                // An absent sync_interval reads as the one-hour default. Example: a stored "-1"
                // turns auto_sync off and stores the one-hour value; a non-numeric value is caught
                // and left as it is.
                long periodBetweenEachSync = Long.parseLong(prefs.getString("sync_interval", AppPreferences2.ONE_HOUR_MILLIS));
                if (periodBetweenEachSync == -1) {
                    prefs.edit().putBoolean("auto_sync", false).putString("sync_interval", AppPreferences2.ONE_HOUR_MILLIS).apply();
                }
            } catch (NumberFormatException nm) {
                //ignore
            }
        }

        if (oldVersion < 70) {
            LOGGER.debug("upgradeToVersion5_2", null);
            BaseAccount a = AppComponents.accountManager().getAccount();
            if (a.isValid()) {
                // Marks MOVE_SNIPPET_TO_DB done for the current valid account; no schema change in
                // this step.
                a.getInfo().markOneTimeTaskDone(AppAccountInfo.OneTimeTask.MOVE_SNIPPET_TO_DB);
            }
        }

        if (oldVersion < 71) {
            LOGGER.debug("upgradeToVersion5_3_Beta1", null);
            db.beginTransaction();
            try {
                // These DROPs have no IF EXISTS, so all four tables must exist. Otherwise the
                // statement throws, the transaction rolls back, and the exception leaves
                // onUpgrade. search_definitions and search_results are then created empty.
                db.execSQL("DROP TABLE search_definitions");
                db.execSQL("DROP TABLE search_results");
                db.execSQL("DROP TABLE linked_search_definitions");
                db.execSQL("DROP TABLE linked_search_results");
                db.execSQL("CREATE TABLE search_definitions (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "grammar TEXT NOT NULL," +
                        "words TEXT," +
                        "type INTEGER NOT NULL DEFAULT 0," +
                        "linked_notebook_guid VARCHAR(36)," +
                        "usn INTEGER NOT NULL" +
                        ");");

                db.execSQL("CREATE TABLE search_results (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "search_def_id INTEGER NOT NULL," +
                        "guid TEXT NOT NULL" +
                        ");");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 72) {
            LOGGER.debug("upgradeToVersion5_3_Beta2", null);
            BaseAccount a = AppComponents.accountManager().getAccount();
            if (a.isValid()) {
                // Marks SYNC_LINKED_NOTEBOOKS done again for the current valid account.
                a.getInfo().markOneTimeTaskDone(AppAccountInfo.OneTimeTask.SYNC_LINKED_NOTEBOOKS);
            }
        }

        if (oldVersion < 73) {
            // Clears the desktop-upsell done flag only when that check is not active.
            if (!account.getInfo().isDesktopUpsellCheckActive()) {
                account.getInfo().setDesktopUpsellCheckDone(false);
            }
        }

        if (oldVersion < 74) {
            LOGGER.debug("upgradeToVersion5_5", null);

            // KratiClearTask runs on its own thread with this helper, alongside the linked_notes
            // rebuild below.
            new Thread(new KratiClearTask(this)).start();

            db.beginTransaction();
            try {
                String tempTable = "linked_notes" + "_new";
                createLinkedNotesWithCreatorTable(db, tempTable);
                // Rebuilds linked_notes with creator_id and last_editor_id set to 0 and recreates
                // its two indexes. The SELECT order matches createLinkedNotesWithCreatorTable.
                String query = "INSERT INTO " + tempTable + " SELECT guid, notebook_guid, title, content_length, content_hash, "
                        + "created, updated, deleted, is_active, usn, cached, dirty, city, state, "
                        + "country, subject_date, latitude, longitude, altitude, author, source, "
                        + "source_url, source_app, task_date, task_complete_date, task_due_date, place_name, "
                        + "content_class, note_share_date, note_share_key, linked_notebook_guid, 0, 0 "
                        + "FROM linked_notes";
                db.execSQL(query);
                db.execSQL("DROP TABLE linked_notes");
                db.execSQL("ALTER TABLE " + tempTable + " RENAME TO linked_notes");
                db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");
                db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 75) {
            LOGGER.debug("upgradeToVersion5_5_1", null);
            try {
                // convert the stored PIN to a salted hash
                SharedPreferences prefs = AppPreferences2.getAppPreferences(appContext);
                String preSalt = null;
                // check whether a PIN was set
                preSalt = prefs.getString("PIN_SECRET", null);
                // The conversion needs both PIN_SECRET and PIN. The stored PIN is base64-decoded,
                // passed with PIN_SECRET through xorEncrypt, and hashed by sha256 with PIN_SECRET.
                // The base64 of that hash replaces PIN. Any exception is logged and PIN keeps its
                // old value, since it is written only at the end.
                if (null != preSalt) {
                    String oldPinBase64 = null;
                    oldPinBase64 = prefs.getString("PIN", null);
                    if (null != oldPinBase64) {
                        LOGGER.debug("upgradeToVersion5_5_1:pin exists", null);
                        // getBytes and the new String calls below use the platform default
                        // charset.
                        byte[] oldPinByteArray = oldPinBase64.getBytes();
                        oldPinByteArray = Base642.decode(oldPinByteArray, (int) 0, oldPinByteArray.length,
                                0);
                        if (null != oldPinByteArray) {
                            byte[] oldPin = null;
                            oldPin = AppPreferences2.xorEncrypt(new String(oldPinByteArray),
                                    preSalt);
                            byte[] saltedHash = AppPreferences2.sha256(new String(oldPin),
                                    preSalt);
                            if (null != saltedHash) {
                                prefs.edit().putString("PIN", Base642.encodeToString(saltedHash)).apply();
                                LOGGER.debug("upgradeToVersion5_5_1:setPin() conversion done", null);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                LOGGER.error("upgradeToVersion5_5_1", ex);
            }

            LOGGER.debug("upgradeToVersion5_5_1:done", null);
        }

        // Version 76 adds ink_signature (NULL) to resources and linked_resources by copy, drop and
        // rename in one transaction. The linked query string is built before linked_resources_new
        // exists, but it runs only after createLinkedResourcesTable.
        if (oldVersion < 76) {

            LOGGER.debug("upgradeToVersion5_6", null);
            db.beginTransaction();
            try {
                String tableName = "resources" + "_new";
                createResourcesTable(db, tableName);
                String query = "INSERT INTO " + tableName + " SELECT "
                        + "guid ,note_guid ,resource_file ,"
                        + "mime ,width ,height ,"
                        + "usn ,hash ,cached ,length ,dirty ,"
                        + "has_recognition ,source_url ,timestamp ,"
                        + "latitude ,longitude ,altitude ,"
                        + "camera_make ,camera_model ,filename ,"
                        + "attachment ,reco_cached ,"
                        + "null AS ink_signature FROM resources;";
                db.execSQL(query);
                db.execSQL("DROP TABLE resources");
                db.execSQL("ALTER TABLE " + tableName + " RENAME TO resources");

                query = "INSERT INTO linked_resources_new SELECT "
                        + "guid ,note_guid ,resource_file ,"
                        + "mime ,width ,height ,"
                        + "usn ,hash ,cached ,length ,dirty ,"
                        + "has_recognition ,source_url ,timestamp ,"
                        + "latitude ,longitude ,altitude ,"
                        + "camera_make ,camera_model ,filename ,"
                        + "attachment ,linked_notebook_guid ,reco_cached ,"
                        + "null AS ink_signature FROM linked_resources;";
                tableName = "linked_resources" + "_new";
                createLinkedResourcesTable(db, tableName);
                db.execSQL(query);
                db.execSQL("DROP TABLE linked_resources");
                db.execSQL("ALTER TABLE " + tableName + " RENAME TO linked_resources");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 77) {
            // add new post it content type
            migratePostItSnippets(db);
        }

        // Version 78 looks for the old sticker scheme: any row with sticker_id 128 sets the flag.
        // Only then are ids 2, 8, 16, 32, 64 and 128 rewritten, in that order, to the HOME,
        // ACTION, REJECTED, APPROVED, TRAVEL and WORK values.
        if (oldVersion < 78) {
            LOGGER.debug("upgradeToVersion5_6_1_1", null);
            Cursor cur = null;
            boolean smartTagsAvailable = false;
            try {
                cur = db.query("smart_tags_table",
                        new String[]{"sticker_id", //0
                        },
                        null, null, null, null, null);

                if (null != cur && cur.moveToFirst()) {
                    while (!cur.isAfterLast()) {
                        int smartTagValue = cur.getInt(0);
                        LOGGER.debug("stickerID = " + smartTagValue, null);
                        if (smartTagValue == 128) {
                            LOGGER.debug("found old work sticker ID", null);
                            smartTagsAvailable = true;
                        }

                        cur.moveToNext();
                    }
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            if (smartTagsAvailable) {
                LOGGER.debug("DB has old sticker IDs, updating to new values", null);
                // One ContentValues is reused; each put replaces sticker_id before the next
                // update. Example: a row with sticker_id 8 ends with ACTION's value.
                ContentValues cv = new ContentValues();

                cv.put("sticker_id", ItemCategory.HOME.getValue());
                db.update("smart_tags_table", cv, "sticker_id=?",
                        new String[]{Integer.toString(2)});


                cv.put("sticker_id", ItemCategory.ACTION.getValue());
                db.update("smart_tags_table", cv, "sticker_id=?",
                        new String[]{Integer.toString(8)});

                cv.put("sticker_id", ItemCategory.REJECTED.getValue());
                db.update("smart_tags_table", cv, "sticker_id=?",
                        new String[]{Integer.toString(16)});

                cv.put("sticker_id", ItemCategory.APPROVED.getValue());
                db.update("smart_tags_table", cv, "sticker_id=?",
                        new String[]{Integer.toString(32)});

                cv.put("sticker_id", ItemCategory.TRAVEL.getValue());
                db.update("smart_tags_table", cv, "sticker_id=?",
                        new String[]{Integer.toString(64)});

                cv.put("sticker_id", ItemCategory.WORK.getValue());
                db.update("smart_tags_table", cv, "sticker_id=?",
                        new String[]{Integer.toString(128)});
            }
        }

        // Version 79, in three parts. First, when the thumbnail corrupted flag is set and the
        // internal-storage flag is not, both corruption keys are removed and internal storage is
        // set true. Second, resource_app_data and its linked twin are rebuilt with every value
        // NULL. Third, smart_tags_table is rebuilt with its three flag columns reset to 0.
        if (oldVersion < 79) {
            LOGGER.debug("upgradeToVersion5_6_2", null);
            try {
                SharedPreferences thumbnailPrefs = AppPreferences2.getAppPreferences(appContext);
                boolean wasCorrupted = thumbnailPrefs.getBoolean("THUMBNAIL_DB_CORRUPTED", false);
                boolean wasOnInternal = thumbnailPrefs.getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);
                if (wasCorrupted && !wasOnInternal) {
                    LOGGER.debug("upgradeToVersion5_6_2:removing corrupted pref.", null);
                    SharedPreferences.Editor prefsEditor = thumbnailPrefs.edit();
                    prefsEditor.remove("THUMBNAIL_DB_CORRUPTED_DELETED");
                    prefsEditor.remove("THUMBNAIL_DB_CORRUPTED");
                    prefsEditor.putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true);
                    prefsEditor.apply();
                    LOGGER.debug("upgradeToVersion5_6_2:added thumb internal storage pref.", null);
                }
            } catch (Throwable ta) {
                LOGGER.error("upgradeToVersion5_6_2", ta);
            }

            LOGGER.debug("upgradeToFullResourceAppDataTable", null);
            db.beginTransaction();
            try {
                String tableName = "resource_app_data" + "_new";
                createKeyValueTable(db, tableName);
                String query = "INSERT INTO " + tableName + " SELECT "
                        + "guid ,key ,null AS value" +
                        " FROM resource_app_data;";
                db.execSQL(query);
                db.execSQL("DROP TABLE resource_app_data");
                db.execSQL("ALTER TABLE " + tableName + " RENAME TO resource_app_data");

                tableName = "linked_resource_app_data" + "_new";
                createLinkedKeyValueTable(db, tableName);
                query = "INSERT INTO " + tableName + " SELECT "
                        + "guid ,linked_notebook_guid ,key ,null AS value" +
                        " FROM linked_resource_app_data;";
                db.execSQL(query);
                db.execSQL("DROP TABLE linked_resource_app_data");
                db.execSQL("ALTER TABLE " + tableName + " RENAME TO linked_resource_app_data");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            final String tempTable = "smart_tags_table" + "_new";
            db.beginTransaction();
            try {
                LOGGER.debug("upgradeToVersion5_6_2:creating table:" + tempTable, null);
                createSmartTagsTable(db, tempTable);
                LOGGER.debug("upgradeToVersion5_6_2:created table:" + tempTable, null);

                // createSmartTagsTable seeded the temp table with one row per sticker value.
                // Removing them keeps the copy below from colliding on sticker_id, the primary
                // key.
                db.execSQL("DELETE FROM " + tempTable + ";");

                final String query = "INSERT INTO " + tempTable +
                        " SELECT " +
                        "sticker_id" +
                        " ,tag_guid" +
                        " ,notebook_guid" +
                        " ,0 AS tag_linked" +
                        " ,0 AS notebook_linked" +
                        " ,0 AS notebook_business" +
                        " FROM smart_tags_table;";

                db.execSQL(query);
                LOGGER.debug("upgradeToVersion5_6_2:inserted rows from old to new table", null);

                db.execSQL("DROP TABLE smart_tags_table");
                LOGGER.debug("upgradeToVersion5_6_2:drop old table", null);

                db.execSQL("ALTER TABLE " + tempTable + " RENAME TO smart_tags_table");
                LOGGER.debug("upgradeToVersion5_6_2:renamed new table", null);

                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }
        }

        // Versions 80 to 82 call the helper methods above; 83 and 84 have no legacy step.
        if (oldVersion < 80) {
            this.migrateSyncErrorsTable(db);
        }

        if (oldVersion < 81) {
            this.migrateLinkedNotebooksUserId(db);
        }

        if (oldVersion < 82) {
            this.moveUnsavedNotesDirectory();
        }

        LOGGER.info("Old DB upgrade logic ends, new starts", null);

        // Example: oldVersion 60 runs the legacy steps, then starts the new helper at 85.
        // oldVersion 100 matches no legacy guard and starts at 101.
        int startVersion = 85;
        if (oldVersion >= 85) {
            startVersion = oldVersion + 1;
        }

        // EvernoteDatabaseUpgradeHelper receives the first version still to apply.
        new EvernoteDatabaseUpgradeHelper(appContext, account).upgrade(db, startVersion);

        // The duration covers the whole onUpgrade, legacy steps included, measured from the time
        // taken at its start.
        String upgraded = "DB Upgraded in " + (System.currentTimeMillis() - now) + " ms";
        LOGGER.info(upgraded, null);
    }

}
