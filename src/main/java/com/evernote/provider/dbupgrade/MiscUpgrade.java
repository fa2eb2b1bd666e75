/*
 * Runs one-off repairs on account data and recomputes stored sizes.
 * upgradeAfterMessageSyncSuccessful is the entry point for two repairs, each gated by a
 * shared-preferences value: copying note restrictions into linked notes, and flagging identities
 * as same_business from user profiles. Each repair returns true when done or when there is nothing
 * to do, and false after reporting an exception. Its gate is cleared or advanced only on true, so
 * a failed repair runs again on a later call. recomputeNoteSizesWithLocalValues separately writes
 * per-note and per-notebook sizes to a given database.
 */
package com.evernote.provider.dbupgrade;

import query.CursorFetcher;
import query.ProviderQuery;
import query.StringConverter;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.AppPreferences2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;

import java.util.HashSet;
import java.util.List;

public class MiscUpgrade {
    /**
     * Stored under the MSG_UPGRADE_VERSION preference once fixIsSameBusiness succeeds. Any stored
     * value below this number makes that repair run again.
     */
    private final static int MSG_UPGRADE_VERSION = 1;

    protected final static Logger2 LOGGER = new Logger2("MiscUpgrade", null);

    /**
     * Read once when the class loads, and it only controls the per-update debug log line.
     */
    private final static boolean DEBUG = AppComponents.features().isDebugEnabled();

    /**
     * Marks identities whose user is also a same-business user profile as same_business.
     */
    public static boolean fixIsSameBusiness() {
        try {
            final AppAccountInfo info = AppComponents.accountManager().getAccount().getInfo();
            // Returns true, which counts as done, when there is no account info or
            // isNotLoggedIn() is true.
            if (info == null || info.isNotLoggedIn()) {
                return true;
            }

            HashSet<Integer> identitiesToUpdate = new HashSet<>();
            Cursor cursor = null;
            try {
                // The first pass collects user_id values from user profiles marked
                // same_business=1. The set keeps each id once, however many profiles share it.
                cursor = AppComponents.defaultAccount().getQueryResolver().query(ProviderContract.UserProfilesUris.USER_PROFILES_URI, new String[]{"user_id"}, "same_business=1", null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        identitiesToUpdate.add(cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) cursor.close();
                cursor = null;
            }

            if (identitiesToUpdate.isEmpty()) {
                return true;
            }

            try {
                ContentValues values = new ContentValues();
                // The second pass visits identities that have a user_id and are not yet flagged,
                // so rows flagged by an earlier run are skipped.
                cursor = AppComponents.defaultAccount().getQueryResolver().query(ProviderContract.IdentitiesUris.IDENTITIES_URI, new String[]{"user_id"}, "user_id NOT NULL AND same_business=0", null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int userId = cursor.getInt(0);
                        if (identitiesToUpdate.contains(userId)) {
                            values.clear();
                            values.put("same_business", true);
                            // The update matches every identity with that user_id. rowsUpdated can
                            // therefore exceed 1 when several identities share the id, which is
                            // logged as an error but does not stop the loop.
                            int rowsUpdated = AppComponents.defaultAccount().getUpdateResolver().update(ProviderContract.IdentitiesUris.IDENTITIES_URI, values, "user_id=?", new String[]{Long.toString(userId)});
                            if (DEBUG) {
                                LOGGER.debug("Updated identity, rowsUpdated is " + rowsUpdated, null);
                            }
                            if (rowsUpdated != 1) {
                                LOGGER.error("Update of identity didn't go as expected.  RowsUpdated is " + rowsUpdated, null);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) cursor.close();
            }
            return true;
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
            LOGGER.error("error", ex);
        }
        return false;
    }

    /**
     * Copies the note_restrictions value of each restricted note from the "notes" table
     * into the "linked_notes" table.
     */
    public static boolean upgradeToVersion_97() {
        try {
            final SQLiteDatabase database = AppComponents.accountManager().getAccount().getDatabase().getWritableDatabase();
            Cursor cursor = null;
            try {
                // The WHERE test on notes.note_restrictions drops linked notes with no matching
                // note, since NULL > 0 is not true. Only linked notes whose note has restrictions
                // above 0 are updated.
                cursor = database.query("linked_notes LEFT JOIN notes ON notes.guid=linked_notes.guid", new String[]{"notes.guid", "notes.note_restrictions"}, "notes.note_restrictions>?", new String[]{String.valueOf(0)}, null, null, null);
                ContentValues values = new ContentValues();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        final String guid = cursor.getString(0);
                        final int restrictions = cursor.getInt(1);
                        values.clear();
                        values.put("note_restrictions", restrictions);
                        database.update("linked_notes", values, "guid=?", new String[]{guid});
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
            return true;
        } catch (Exception e) {
            CrashReporter.reportException(e);
            LOGGER.error("error", e);
        }
        return false;
    }

    /**
     * Recomputes the size of every note from its local values and stores the summed
     * sizes on the notebooks.
     */
    public static void recomputeNoteSizesWithLocalValues(SQLiteDatabase db, BaseAccount baseAccount) {
        // find the notebooks first
        List<String> notebooks =
            CursorFetcher.of(com.evernote.provider.ProviderQueries.query("notebooks")
                .select("guid")
                .query(db))
            .toList(StringConverter.STRING);

        // One ContentValues and one whereArgs array are reused for every update, and clear()
        // before each put keeps keys from an earlier update from being written again.
        ContentValues values = new ContentValues();
        // Maps each row of the notes query to a NoteMeta by column name, so the selection must
        // include both guid and content_length.
        StringConverter<NoteMeta> noteReader = new StringConverter<NoteMeta>() {
            @Nullable
            @Override
            public NoteMeta convert(@NonNull Cursor input) {
                NoteMeta meta = new NoteMeta();
                meta.guid = input.getString(input.getColumnIndex("guid"));
                meta.contentLength = input.getLong(input.getColumnIndex("content_length"));
                return meta;
            }
        };
        String[] whereArgs = new String[1];

        for(String notebook : notebooks) {
            // we need to recompute all notes in this notebook first
            long notebookSize = 0;
            List<NoteMeta> relevantNotes =
                CursorFetcher.of(com.evernote.provider.ProviderQueries.query("notes")
                    .select("guid", "content_length")
                    .where("notebook_guid=?")
                    .withArg(notebook)
                    .query(db))
                .toList(noteReader);

            for(NoteMeta note : relevantNotes) {
                // Each note's size comes from getNoteSizeWithResources, given its guid and stored
                // content length, and the notebook total is their sum. Notes of 100 and 250 give a
                // notebook size of 350, and a notebook with no notes gets 0.
                long noteSize = baseAccount.notes().getNoteSizeWithResources(note.guid, note.contentLength, db);
                notebookSize += noteSize;

                // make sure we update the note
                values.clear();
                values.put("size", noteSize);
                whereArgs[0] = note.guid;
                db.update("notes", values, "guid=?", whereArgs);
            }

            // finally update the notebook
            values.clear();
            values.put("size", notebookSize);
            whereArgs[0] = notebook;
            db.update("notebooks", values, "guid=?", whereArgs);
        }
    }

    /**
     * The note-restriction repair runs only while UPGRADE_6_1_FILL_NOTE_RESTRICTIONS is true. A
     * missing key reads as false, so it never runs unless that flag was set.
     */
    public static void upgradeAfterMessageSyncSuccessful() {
        SharedPreferences prefs = AppPreferences2.getAppPreferences(Evernote.getAppContext());
        if (prefs.getBoolean("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS", false)) {
            boolean upgradeSuccessful = upgradeToVersion_97();
            if (upgradeSuccessful) {
                // The flag is removed only after success, so a false result leaves it set and the
                // copy runs again next time. commit() writes synchronously.
                prefs.edit().remove("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS").commit();
            }
        }

        // A missing key reads as 0, below MSG_UPGRADE_VERSION of 1, so the identity repair runs
        // until it returns true. It also returns true when no one is logged in, which records the
        // version without any change.
        if(prefs.getInt("MSG_UPGRADE_VERSION", 0) < MSG_UPGRADE_VERSION) {
            if (fixIsSameBusiness()) {
                prefs.edit().putInt("MSG_UPGRADE_VERSION", MSG_UPGRADE_VERSION).commit();
            }
        }
    }

    /**
     * Holds the two note columns that the size computation needs.
     */
    private static class NoteMeta {
        public String guid;
        public long contentLength;
    }
}
