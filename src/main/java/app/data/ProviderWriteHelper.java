/*
 * Routes content-provider-style writes for one account into that account's SQLite database: bulk
 * insert, insert or replace, upsert, replace, update, and stamping a note's last-viewed time. Each
 * URI is first turned into an integer code by ProviderUriCodes.matcher. A switch then picks the
 * table: tableName serves the insert-style paths, and update has its own switch that can also add
 * a guid or id filter taken from the URI path. create returns a DatabaseWriteHelper for a valid
 * account and the shared NO_OP instance otherwise, so callers never have to check the account
 * themselves. Each write asks the account for its database helper, and upsert and replace2 notify
 * the content resolver only when that account is the active one.
 */
package app.data;

import io.reactivex.functions.Predicate;
import io.reactivex.Completable;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncUsnStore;
import com.evernote.provider.NoteQueryHelper;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AppIndexHelper;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.evernote.util.LocalIdGenerator;

import app.broadcast.ContextDeviceKt;

import io.reactivex.functions.Action;
import io.reactivex.plugins.RxJavaPlugins;

import logging.Logger2;
import query.ConverterTypes;

import io.reactivex.schedulers.Schedulers;
import app.platform.time.Clock;

import java.util.Arrays;

/**
 * Callers obtain instances only through create; the two implementations are the nested
 * DatabaseWriteHelper and the anonymous NO_OP.
 */
public abstract class ProviderWriteHelper {

    /**
     * Shared by both implementations; NO_OP uses it to warn on every call it swallows.
     */
    protected static final Logger2 log = Logger2.getLogger(ProviderWriteHelper.class);

    /**
     * An invalid account gets the stateless NO_OP singleton, so writes for it are logged and
     * dropped instead of reaching a database.
     */
    public static ProviderWriteHelper create(@NonNull BaseAccount account, Clock clock) {
        return account.isValid() ? new DatabaseWriteHelper(account, clock) : NO_OP;
    }

    /**
     * Returns how many rows were written; the database implementation replaces existing rows
     * rather than failing on conflicts.
     */
    public abstract int bulkInsert(Uri uri, @NonNull ContentValues[] valuesList);

    public abstract Uri insert(Uri uri, ContentValues values);

    public abstract Uri insertOrReplace(Uri uri, ContentValues values, boolean replace);

    /**
     * Updates rows whose matchColumns equal the values in the same ContentValues, and inserts the
     * values when nothing was updated.
     */
    public abstract void upsert(ContentValues values, Uri uri, String... matchColumns) throws Exception;

    /**
     * Writes values with SQLite REPLACE semantics into the table the URI maps to.
     */
    public abstract void replace2(ContentValues values, Uri uri) throws Exception;

    /**
     * The URI may add its own filter and argument, which are merged with selection and
     * selectionArgs before the update runs.
     */
    public abstract int update(Uri uri, ContentValues values, String selection,
                               String[] selectionArgs) throws SQLException;

    // 更新笔记的最后查看时间
    public abstract Completable updateLastViewed2(String linkedGuid, String guid);

    //--------------------------------------------------------------------------------

    private static final class DatabaseWriteHelper extends ProviderWriteHelper {

        /**
         * Source of the database helper, the local-ID and event-ID inputs, and the active-account
         * comparison used before change notifications.
         */
        private final BaseAccount account;

        /**
         * Builds and merges WHERE clauses for update, including the remote-notebook filter.
         */
        private final ConverterTypes queryHelper;
        /**
         * Supplies the current time for a missing sent_at on messages and for last_viewed.
         */
        private final Clock clock;

        DatabaseWriteHelper(BaseAccount account, Clock clock) {
            this.account = account;
            this.queryHelper = new ConverterTypes();
            this.clock = clock;
        }

        /**
         * Maps a URI code to a table name for the insert-style paths; it has its own code set,
         * separate from update's switch. For two codes it also writes a parent ID from the URI
         * into values, so it must run before the row is inserted.
         */
        private String tableName(Uri uri, ContentValues values) {
            final String tableName;
            // The same matcher is consulted again in insertOrReplace and update, so codes here
            // must stay consistent with those switches.
            final int code = ProviderUriCodes.matcher.match(uri);
            switch (code) {
                // Several codes can share one table; these three all write into notes.
                case 1000:
                case 1012:
                case 1030:
                    tableName = "notes";
                    break;

                case 1017:
                    tableName = "note_attribs_map_data";
                    break;

                case 2000:
                    tableName = "notebooks";
                    break;

                case 3000:
                    tableName = "tags_table";
                    break;

                case 3007:
                    tableName = "smart_tags_table";
                    break;

                case 4000:
                    tableName = "saved_searches";
                    break;

                case 5000:
                    tableName = "resources";
                    break;

                case 5006:
                    tableName = "resource_app_data";
                    break;

                case 6000:
                    tableName = "error_log_table";
                    break;

                case 8000:
                    tableName = "snippets_table";
                    break;

                case 9000:
                    tableName = "note_tag";
                    break;

                case 10001:
                    tableName = "search_history";
                    break;

                case 10002:
                    tableName = "search_definitions";
                    break;

                case 10003:
                    tableName = "search_results";
                    break;

                case 11000:
                    tableName = "guid_updates";
                    break;

                case 13000:
                case 13028:
                    tableName = "remote_notebooks";
                    break;

                case 13005:
                    tableName = "linked_notes";
                    break;

                case 13018:
                    tableName = "linked_tags_table";
                    break;

                case 13023:
                    tableName = "linked_note_attribs_map_data";
                    break;

                case 14000:
                    tableName = "linked_resources";
                    break;

                case 14005:
                    tableName = "linked_resource_app_data";
                    break;

                case 15000:
                    tableName = "linked_note_tag";
                    break;

                case 16006:
                    tableName = "linked_search_history";
                    break;

                case 18000:
                    tableName = "usn_state";
                    break;

                case 18001:
                    tableName = "sync_errors";
                    break;

                case 19000:
                    tableName = "search_index";
                    break;

                case 21001:
                    tableName = "shortcuts";
                    break;

                case 21002:
                    tableName = "shortcuts_log";
                    break;

                case 22000:
                    tableName = "message_threads";
                    break;

                case 22001:
                    tableName = "messages";
                    break;

                case 22002:
                    tableName = "message_attachments";
                    break;

                case 22003:
                    tableName = "message_thread_participants";
                    break;

                case 22005:
                    tableName = "identities";
                    break;

                case 22007:
                    tableName = "outbound_messages";
                    break;

                case 22008:
                    // Path segment 1 is parsed as a base-10 long, so a URI whose segments are [x,
                    // "17", ...] sets outbound_message_id to 17; a non-numeric segment makes
                    // Long.parseLong throw NumberFormatException.
                    values.put("outbound_message_id", Long.parseLong(uri.getPathSegments().get(1), 10));
                    tableName = "outbound_message_attachments";
                    break;

                case 22009:
                    // Same pattern as the attachment case, but the parent ID from path segment 1
                    // goes into outbound_thread_id.
                    values.put("outbound_thread_id", Long.parseLong(uri.getPathSegments().get(1), 10));
                    tableName = "outbound_thread_contacts";
                    break;

                case 22014:
                    tableName = "outbound_message_threads";
                    break;

                case 22016:
                    tableName = "user_profile";
                    break;

                case 22017:
                    tableName = "shared_notes";
                    break;

                case 22019:
                    tableName = "message_thread_changes";
                    break;

                case 22020:
                    tableName = "outbound_message_thread_changes";
                    break;

                case 23000:
                    tableName = "task";
                    break;

                case 23001:
                    tableName = "task_note";
                    break;

                case 23002:
                    tableName = "websocket";
                    break;

                case 23003:
                    tableName = "task_rule";
                    break;

                case 23004:
                    tableName = "event_attendee_table";
                    break;

                case 23005:
                    tableName = "event_schedule_table";
                    break;

                case 23006:
                    tableName = "event_relation_attendee_table";
                    break;

                case 23007:
                    tableName = "festival_table";
                    break;

                case 24000:
                    tableName = "co_space";
                    break;

                case 24001:
                    tableName = "co_space_notebook";
                    break;

                case 24002:
                    tableName = "co_space_note";
                    break;

                case 24003:
                    tableName = "co_space_member";
                    break;

                case 27000:
                    tableName = "everpen_data";
                    break;

                case 27001:
                    tableName = "everpen_notebook";
                    break;

                case 27002:
                    tableName = "everpen_notebook_page";
                    break;

                case 27003:
                    tableName = "everpen_dots";
                    break;

                // Any code not listed, including a URI the matcher does not recognise, ends the
                // write with IllegalArgumentException.
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            return tableName;
        }

        /**
         * Opens a single-use InsertHelper for the table and returns its row ID, which is -1 when
         * the insert or replace fails. The helper is closed in finally, so its compiled statements
         * are released even when the write throws.
         */
        private long insertRow(SQLiteDatabase database, ContentValues values, String tableName, boolean replace) {
            DatabaseUtils.InsertHelper inserter = null;
            try {
                inserter = new DatabaseUtils.InsertHelper(database, tableName);
                if (replace) {
                    return inserter.replace(values);
                } else {
                    return inserter.insert(values);
                }
            } finally {
                // The null check covers a failure inside the InsertHelper constructor, where no
                // helper exists yet to close.
                if (inserter != null) {
                    inserter.close();
                }
            }
        }

        /**
         * Writes every entry with one InsertHelper inside a single transaction, so either all rows
         * commit or none do if an exception escapes. The count includes only rows whose replace
         * returned a non-negative row ID.
         */
        @Override
        public int bulkInsert(Uri uri, @NonNull ContentValues[] valuesList) {
            SQLiteOpenHelper dbHelper;
            try {
                dbHelper = this.account.getDatabase();
            } catch (Exception e) {
                // A failure to obtain the helper is logged and reported as zero rows rather than
                // thrown.
                log.error("bulkInsert couldn't get DB helper", e);
                return 0;
            }
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // No ContentValues is passed here, so only the table mapping is used and no parent ID
            // is injected.
            DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(database,
                    tableName(uri, null));

            int result = 0;
            database.beginTransaction();
            try {
                for (ContentValues v : valuesList) {
                    // replace is used for every row, so a row that collides with an existing key
                    // overwrites it instead of being skipped.
                    if (inserter.replace(v) >= 0) {
                        result++;
                    }
                }
                // Only reached when the loop finishes without throwing; otherwise endTransaction
                // rolls the batch back.
                database.setTransactionSuccessful();
            } finally {
                inserter.close();
                // The helper is closed before the transaction ends, matching the order in which
                // they were opened.
                database.endTransaction();
            }
            return result;
        }

        /**
         * Plain insert always goes through the replace path.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return insertOrReplace(uri, values, true);
        }

        /**
         * Returns a content URI for the new row, or null when the helper is unavailable or the
         * write produced no positive row ID. Outbound messages and outbound thread changes get a
         * generated local ID, a default sent_at and the current maximum message event ID before
         * they are written.
         */
        @Override
        public Uri insertOrReplace(Uri uri, ContentValues values, boolean replace) {
            SQLiteOpenHelper dbHelper;
            try {
                dbHelper = this.account.getDatabase();
            } catch (Exception e) {
                log.error("insert couldn't get DB helper", e);
                return null;
            }

            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // The guid is read before tableName runs, because tableName may add columns to the
            // same values.
            final String guid = values.getAsString("guid");
            final String tableName = tableName(uri, values);

            final int countBeforeInsert = Evernote.svgCrashCount;
            long rowId;
            final int code = ProviderUriCodes.matcher.match(uri);
            // Per tableName, these two codes are outbound_messages and
            // outbound_message_thread_changes, the tables whose IDs are generated locally.
            if (code == 22007 || code == 22020) {
                values.put("id", LocalIdGenerator.nextId(account));

                // Ensure created messages have a timestamp.
                if (!values.keySet().contains("sent_at")) {
                    values.put("sent_at", clock.now());
                }

                // Stamps the row with the latest known message event ID for this account, as
                // returned by SyncUsnStore.getMsgMaxEventId.
                values.put("event_id", SyncUsnStore.getMsgMaxEventId(account));
                rowId = insertRow(database, values, tableName, replace);

                // The generated ID may collide with an existing row
                if (rowId == -1) {
                    // The retry runs in a transaction that contains only the second insert, after
                    // the cached ID has been cleared so nextId produces a fresh value.
                    database.beginTransaction();
                    try {
                        // Clear cached ID so a new one can be generated
                        LocalIdGenerator.resetCachedId();

                        // Generate new ID and reattempt insert
                        values.put("id", LocalIdGenerator.nextId(account));
                        // A second -1 leaves rowId at -1, so the method returns null.
                        rowId = insertRow(database, values, tableName, replace);
                        if (rowId != -1) {
                            // A successful retry means the first generated ID already existed, so
                            // the crash reporter records that the row may have come from another
                            // writer; the insert itself still succeeds.
                            CrashReporter.reportException(new IllegalStateException("outbound msg / msg thread change may have been inserted outside of EvernoteProvider"));
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }
            } else {
                rowId = insertRow(database, values, tableName, replace);

            }

            Uri row;
            // A guid takes priority over the row ID: with guid g1 the result is uri + "/g1";
            // without a guid and with rowId 42 it is uri + "/42".
            if (rowId > 0 && guid != null) {
                row = Uri.parse(uri + "/" + guid);
            } else if (rowId > 0) {
                row = Uri.parse(uri + "/" + rowId);
            } else {
                row = null;
            }
            return row;
        }

        /**
         * Unlike insertOrReplace, failures here propagate, including a failure to get the database
         * and any constraint error, since both statements use CONFLICT_ABORT.
         */
        @Override
        public void upsert(ContentValues values, Uri uri, String... matchColumns) throws Exception {
            final String tableName = tableName(uri, values);

            String matchWhere = null;
            String[] args = null;
            StringBuilder sb = new StringBuilder();
            // For matchColumns ("guid", "usn") this builds "guid=? AND usn=?" with args taken from
            // values in the same order. With no match columns the WHERE stays null, and the update
            // then applies to every row in the table.
            if (matchColumns.length > 0) {
                args = new String[matchColumns.length];
                String column = matchColumns[0];
                String value = values.getAsString(column);

                args[0] = value;
                sb.append(column).append("=?");
                for (int i = 1; i < matchColumns.length; i++) {
                    column = matchColumns[i];
                    sb.append(" AND ").append(column).append("=?");
                    value = values.getAsString(column);
                    args[i] = value;
                }
                matchWhere = sb.toString();
            }

            // No catch here, so an account without a usable database throws to the caller.
            SQLiteDatabase db = this.account.getDatabase().getWritableDatabase();

            db.beginTransaction();
            try {
                // The update and the fallback insert share one transaction, so the pair is atomic.
                int count = db.updateWithOnConflict(tableName, values, matchWhere, args, SQLiteDatabase.CONFLICT_ABORT);
                // The insert happens only when no row matched; the same values, including the
                // match columns, become the new row.
                if (count == 0) {
                    db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_ABORT);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Observers of the URI are notified only when this helper's account is the active
            // account.
            if (this.account.equals(AppComponents.accountManager().getActiveAccount())) {
                Evernote.getAppContext().getContentResolver().notifyChange(uri, null);
            }

        }

        /**
         * A single REPLACE with no explicit transaction; a failed replace is not detected or
         * reported here.
         */
        @Override
        public void replace2(ContentValues values, Uri uri) throws Exception {
            final String tableName = tableName(uri, values);
            SQLiteDatabase db = this.account.getDatabase().getWritableDatabase();
            // SQLiteDatabase.replace reports failure as -1 rather than throwing, and that return
            // value is ignored.
            db.replace(tableName, null, values);
            if (this.account.equals(AppComponents.accountManager().getActiveAccount())) {
                Evernote.getAppContext().getContentResolver().notifyChange(uri, null);
            }
        }

        /**
         * Maps the URI code to a table and, for item URIs, a filter plus one argument from the
         * path, then merges these with the caller's selection. Most codes update one table; one
         * code updates two tables, and two codes run a raw shift on shortcut_order.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws SQLException {
            SQLiteOpenHelper dbHelper;
            try {
                dbHelper = this.account.getDatabase();
            } catch (Exception e) {
                // Like bulkInsert, a missing database helper is logged and reported as zero rows
                // updated.
                log.error("update couldn't get DB helper", e);
                return 0;
            }

            SQLiteDatabase database = dbHelper.getWritableDatabase();

            String tableName = null;
            String where = null;
            String arg = null;

            // These codes come from the same matcher as tableName, but this switch covers a
            // different set, including item and filter URIs that insertion does not accept.
            final int code = ProviderUriCodes.matcher.match(uri);
            switch (code) {
                case 1000:
                case 1016:
                    tableName = "notes";
                    break;
                case 1001:
                // For item URIs, path segment 1 is the key: a path of [notes, "g1"] updates only
                // the note whose guid is g1, in addition to any caller selection.
                case 1031:
                    tableName = "notes";
                    arg = uri.getPathSegments().get(1);
                    where = "guid=?";
                    break;
                case 1002:
                    // The tag filter is built by NoteQueryHelper from the note guid in the path
                    // and needs no bound argument, so arg stays null.
                    tableName = "tags_table";
                    where = NoteQueryHelper.tagFilterForNote(uri.getPathSegments().get(1));
                    break;
                case 1010:
                    tableName = "resources";
                    arg = uri.getPathSegments().get(1);
                    where = "note_guid=?";
                    break;
                case 1012:
                    tableName = "notes";
                    break;
                case 1013:
                    tableName = "notes";
                    arg = uri.getPathSegments().get(1);
                    where = "notes.guid=?";
                    break;
                case 1017:
                    tableName = "note_attribs_map_data";
                    break;
                case 1028:
                    // The same values and selection are applied to notes and then to linked_notes,
                    // and the two row counts are added; 3 and 2 matching rows return 5.
                    return database.update("notes", values, selection, selectionArgs)
                            + database.update("linked_notes", values, selection, selectionArgs);
                case 2000:
                    tableName = "notebooks";
                    break;
                case 2001:
                    tableName = "notebooks";
                    arg = uri.getPathSegments().get(1);
                    where = "guid=?";
                    break;
                case 2003:
                    tableName = "notes";
                    arg = uri.getPathSegments().get(1);
                    where = "notebook_guid=?";
                    break;
                case 3000:
                    tableName = "tags_table";
                    break;
                case 3001:
                    tableName = "tags_table";
                    arg = uri.getPathSegments().get(1);
                    where = "guid=?";
                    break;
                case 3003:
                    tableName = "notes";
                    where = NoteQueryHelper.notesFilterByTag(uri.getPathSegments().get(1));
                    break;
                case 3007:
                    tableName = "smart_tags_table";
                    break;
                case 4000:
                    tableName = "saved_searches";
                    break;
                case 4001:
                    tableName = "saved_searches";
                    arg = uri.getPathSegments().get(1);
                    where = "guid=?";
                    break;
                case 5000:
                    tableName = "resources";
                    break;
                case 5001:
                    tableName = "resources";
                    // The bound guid is whatever getUpdatedGuid returns for the path segment, not
                    // the raw segment.
                    arg = EvernoteService.getUpdatedGuid(this.account, uri.getPathSegments().get(1), 0);
                    where = "guid=?";
                    break;
                case 5006:
                    tableName = "resource_app_data";
                    break;
                case 6000:
                    tableName = "error_log_table";
                    break;
                case 8000:
                    tableName = "snippets_table";
                    break;
                case 9000:
                    tableName = "note_tag";
                    break;
                case 10001:
                    tableName = "search_history";
                    break;
                case 10002:
                    tableName = "search_definitions";
                    break;
                case 10003:
                    tableName = "search_results";
                    break;
                case 11000:
                    tableName = "guid_updates";
                    break;
                case 13000:
                    tableName = "remote_notebooks";
                    break;
                case 13002:
                    tableName = "remote_notebooks";
                    arg = uri.getPathSegments().get(1);
                    where = "guid=?";
                    break;
                case 13005:
                case 13020:
                    tableName = "linked_notes";
                    break;
                case 13006:
                case 16008:
                    tableName = "linked_notes";
                    arg = uri.getPathSegments().get(1);
                    where = "guid=?";
                    break;
                case 13012:
                    tableName = "linked_notes";
                    break;
                case 13013:
                    tableName = "linked_notes";
                    arg = uri.getPathSegments().get(1);
                    where = "linked_notes.guid=?";
                    break;
                case 13016:
                    tableName = "linked_resources";
                    arg = uri.getPathSegments().get(1);
                    where = "note_guid=?";
                    break;
                case 13018:
                    tableName = "linked_tags_table";
                    break;
                case 13019:
                    tableName = "linked_tags_table";
                    arg = uri.getPathSegments().get(1);
                    where = "guid=?";
                    break;
                case 13023:
                    tableName = "linked_note_attribs_map_data";
                    break;
                case 13028:
                    // The filter comes from the account info and the last path segment read as a
                    // Boolean; Boolean.valueOf yields false for anything but "true", ignoring
                    // case.
                    tableName = "remote_notebooks";
                    where = queryHelper.combineWhere(queryHelper.remoteNotebookFilter(this.account.getInfo(),
                            Boolean.valueOf(uri.getLastPathSegment())), null);
                    break;
                case 14000:
                    tableName = "linked_resources";
                    break;
                case 14001:
                    tableName = "linked_resources";
                    arg = EvernoteService.getUpdatedGuid(this.account, uri.getPathSegments().get(1), 0);
                    where = "guid=?";
                    break;
                case 14005:
                    tableName = "linked_resource_app_data";
                    break;
                case 15000:
                    tableName = "linked_note_tag";
                    break;
                case 16001: {
                    // Path segment 1 is a note guid, and the subquery limits the update to tags
                    // linked to that note through linked_note_tag.
                    String noteGuid = uri.getPathSegments().get(1);
                    String ownedFilter = NoteQueryHelper.NOT_OWNED_VELVITRA_FILTER;
                    where = "guid IN (SELECT tag_guid AS guid FROM linked_note_tag WHERE note_guid=? )";
                    arg = noteGuid;
                    tableName = "linked_tags_table";
                    break;
                }
                case 18000:
                    tableName = "usn_state";
                    break;
                case 18001:
                    tableName = "sync_errors";
                    break;
                case 19000:
                    tableName = "search_index";
                    break;
                case 21001:
                    tableName = "shortcuts";
                    break;
                case 21002:
                    tableName = "shortcuts_log";
                    break;
                case 21005:
                case 21006: {
                    // Shifts shortcut_order of the selected shortcuts up or down by one
                    int increaseBy = code == 21006 ? -1 : 1;

                    StringBuilder sql = new StringBuilder();
                    // For code 21006 with selection "shortcut_order>3" this builds "UPDATE
                    // shortcuts SET shortcut_order=shortcut_order+-1 WHERE shortcut_order>3". An
                    // empty selection leaves out the WHERE and shifts every shortcut.
                    sql.append("UPDATE shortcuts SET shortcut_order=shortcut_order+").append(increaseBy);
                    if (!TextUtils.isEmpty(selection)) {
                        sql.append(" WHERE ").append(selection);
                    }

                    Cursor cursor = null;

                    try {
                        // The statement runs through rawQuery, and selectionArgs bind to the
                        // placeholders in the caller's selection.
                        cursor = database.rawQuery(sql.toString(), selectionArgs);

                        if (cursor != null) {
                            // The value returned is the cursor's row count, not a count read from
                            // the update itself.
                            return cursor.getCount();
                        }
                    } finally {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Exception e) {// NOPMD
                            }
                        }
                    }

                    return 0;
                }
                case 22000:
                    tableName = "message_threads";
                    break;
                case 22001:
                    tableName = "messages";
                    break;
                case 22003:
                    tableName = "message_thread_participants";
                    break;
                case 22005:
                    tableName = "identities";
                    break;
                case 22007:
                    tableName = "outbound_messages";
                    break;
                case 22008:
                    tableName = "outbound_message_attachments";
                    arg = uri.getPathSegments().get(1);
                    where = "outbound_message_id=?";
                    break;
                case 22015:
                    tableName = "outbound_message_threads";
                    arg = uri.getPathSegments().get(1);
                    where = "id=?";
                    break;
                case 22016:
                    tableName = "user_profile";
                    break;
                case 22017:
                    tableName = "shared_notes";
                    break;
                case 22019:
                    tableName = "message_thread_changes";
                    break;
                case 22020:
                    tableName = "outbound_message_thread_changes";
                    break;
                case 23000:
                    tableName = "task";
                    break;
                case 23002:
                    tableName = "websocket";
                    break;
                case 23003:
                    tableName = "task_rule";
                    break;
                case 23004:
                    tableName = "event_attendee_table";
                    break;
                case 23005:
                    tableName = "event_schedule_table";
                    break;
                case 23006:
                    tableName = "event_relation_attendee_table";
                    break;
                case 23007:
                    tableName = "festival_table";
                    break;
                case 24000:
                    tableName = "co_space";
                    break;
                case 24001:
                    tableName = "co_space_notebook";
                    break;
                case 24002:
                    tableName = "co_space_note";
                    break;
                case 24003:
                    tableName = "co_space_member";
                    break;
                case 27000:
                    tableName = "everpen_data";
                    break;
                case 27001:
                    tableName = "everpen_notebook";
                    break;
                case 27002:
                    tableName = "everpen_notebook_page";
                    break;
                case 27003:
                    tableName = "everpen_dots";
                    break;
                // This code maps an outbound message ID in path segment 1 to the id column of
                // outbound_messages.
                case 220010:
                    tableName = "outbound_messages";
                    arg = uri.getPathSegments().get(1);
                    where = "id=?";
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // Both the URI's filter and argument and the caller's selection are passed through
            // ConverterTypes, so the update can be narrowed by both.
            final String whereOut = queryHelper.combineWhere(where, selection);
            final String[] argsOut = ConverterTypes.buildArgs(arg, selectionArgs);
            try {
                return database.update(tableName, values, whereOut, argsOut);
            } catch (SQLException sqle) {
                // When isBillingEnabled() is false the log includes the full values and arguments;
                // otherwise it records only their sizes, with -1 standing for null.
                if (!Evernote.isBillingEnabled()) {
                    log.error(new StringBuilder("Failed to update Table:").append(tableName).append(" Where: ").append(whereOut).append(" Values:").append(values).append(" Args: ").append(argsOut == null ? "null" : Arrays.asList(argsOut)).toString(), sqle);
                } else {
                    log.error(new StringBuilder("Failed to update Table:").append(tableName).append(" Where: ").append(whereOut).append(" Values len:").append(values == null ? "-1" : values.size()).append(" Args len: ").append(argsOut == null ? "-1" : argsOut.length).toString(), sqle);
                }
                // The exception is rethrown after logging, so callers still see the failure.
                throw sqle;
            }
        }

        /**
         * Updates last_viewed for a note in linked_notes or notes, then sends a broadcast and
         * refreshes the note's index entry. The work runs on the io scheduler, and any error is
         * logged and absorbed, so the returned Completable always completes.
         */
        @Override
        public Completable updateLastViewed2(final String linkedGuid, final String guid) {
            // An empty or null guid returns Completable.complete() without touching the database.
            if (TextUtils.isEmpty(guid)) {
                return Completable.complete();
            }
            // CompletableFromAction defers the action until subscription, so nothing is written
            // unless the caller subscribes.
            return RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.completable.CompletableFromAction(new Action() {
                        @Override
                        public void run() throws Exception {
                            long now = DatabaseWriteHelper.this.clock.now();
                            // 更新数据库时间
                            ContentValues updateMap = new ContentValues();
                            // Only the null check on linkedGuid picks the table; its value is used
                            // nowhere else, and updateNoteIndex receives just whether it was
                            // present.
                            if (linkedGuid != null) {
                                /**
                                 * 共享笔记本里的笔记
                                 */
                                updateMap.put("last_viewed", now);
                                // Goes through this helper's own update, so the URI code, the
                                // merged "guid =? " selection and the logging on SQLException all
                                // apply.
                                DatabaseWriteHelper.this.update(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, updateMap, "guid =? ", new String[]{guid});
                            } else {
                                /**
                                 * 本地笔记本下的笔记
                                 */
                                updateMap.put("last_viewed", now);
                                DatabaseWriteHelper.this.update(ProviderContract.NoteUris.NOTES_URI, updateMap, "guid =? ", new String[]{guid});
                            }
                            // Blocks the io thread for one second after the update, delaying the
                            // broadcast and the index refresh by that much.
                            Thread.sleep(1000);
                            // 发送广播
                            Intent intent = new Intent("com.obnevio.action.ACTION_RECENT_NOTES_CHANGED");
                            ContextDeviceKt.sendEvernoteBroadcast(Evernote.getAppContext(), intent);
                            // The index entry is refreshed for this helper's account, with the
                            // boolean marking a note from linked_notes.
                            AppIndexHelper.getInstance().updateNoteIndex(DatabaseWriteHelper.this.account, guid, linkedGuid != null);
                        }
                    })).subscribeOn(Schedulers.io())
                    .onErrorComplete(new Predicate() {
                        @Override
                        public boolean test(Object o) throws Exception {
                            Throwable throwable = (Throwable) o;
                            // Every throwable, including an SQLException from update, is logged
                            // under the name updateLastViewed().
                            log.error("updateLastViewed() error:", throwable);
                            // Returning true turns every error into completion, so subscribers
                            // never receive onError.
                            return true;
                        }
                    });
        }
    }

    //--------------------------------------------------------------------------------

    private static final ProviderWriteHelper NO_OP = new ProviderWriteHelper() {

        // NO_OP, the instance create returns for invalid accounts, only logs a warning in each
        // method and returns 0, null or a completed Completable. It never touches a database, so
        // no data is written and no exception is thrown.
        @Override
        public int bulkInsert(Uri uri, @NonNull ContentValues[] valuesList) {
            log.warn("Called on no-op write helper", null);
            return 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            log.warn("Called on no-op write helper", null);
            return null;
        }

        @Override
        public Uri insertOrReplace(Uri uri, ContentValues values, boolean replace) {
            log.warn("Called on no-op write helper", null);
            return null;
        }

        @Override
        public void upsert(ContentValues values, Uri uri, String... matchColumns)
                throws Exception {
            log.warn("Called on no-op write helper", null);
        }

        @Override
        public void replace2(ContentValues values, Uri uri) throws Exception {
            log.warn("Called on no-op write helper", null);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection,
                          String[] selectionArgs) throws SQLException {
            log.warn("Called on no-op write helper", null);
            return 0;
        }

        @Override
        public Completable updateLastViewed2(String linkedGuid, String guid) {
            log.warn("Called on no-op write helper", null);
            return Completable.complete();
        }
    };
}
