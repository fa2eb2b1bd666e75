/*
 * Creates and rebuilds the message_attachments table, with one row per attachment. Each row holds
 * its message and thread ids, ordering, type, title and note-store details. createTable knows
 * layouts 97 and 141, which are the same, and also creates an index on message_id and
 * message_thread_id. upgrade builds message_attachments_new and empties it, copies nothing into
 * it, then drops the old table and renames the new one. As a result, attachment rows do not
 * survive an upgrade.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.a_2;

import app.util.CommonUtils;

public class MessageAttachmentsTableUpgrade {
    private static final String TABLE_NAME = "message_attachments";

    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        if (version == 97) {
            // id is declared INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns it
            // when an insert omits it.
            StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("id").append(" INTEGER PRIMARY KEY,");
            CommonUtils.appendFour(builder, "guid", " VARCHAR(36),", "message_id", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "message_thread_id", " INTEGER NOT NULL,", "ordering", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "shard_id", " TEXT,", "type", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "title", " TEXT,", "user_id", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "note_store_url", " TEXT,", "web_prefix_url", " TEXT,");
            database.execSQL(builder.append("snippet").append(" TEXT);").toString());
            // The index covers message_id and message_thread_id together, for lookups of a
            // message's attachments within a thread.
            database.execSQL("CREATE INDEX IF NOT EXISTS message_attachment_idx ON message_attachments(message_id, message_thread_id);");
        } else if (version == 141) {
            StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("id").append(" INTEGER PRIMARY KEY,");
            CommonUtils.appendFour(builder, "guid", " VARCHAR(36),", "message_id", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "message_thread_id", " INTEGER NOT NULL,", "ordering", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "shard_id", " TEXT,", "type", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "title", " TEXT,", "user_id", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "note_store_url", " TEXT,", "web_prefix_url", " TEXT,");
            database.execSQL(builder.append("snippet").append(" TEXT);").toString());
            database.execSQL("CREATE INDEX IF NOT EXISTS message_attachment_idx ON message_attachments(message_id, message_thread_id);");
        } else {
            // Any version other than 97 and 141 stops here before a table is created.
            throw new RuntimeException(a_2.concat("Please write the upgrade routine for version:", version));
        }
    }

    public static void createTable(SQLiteDatabase database) throws SQLException {
        // Fresh installs get the 141 layout under the final name.
        createTable(database, TABLE_NAME, 141);
    }

    // Existing rows are not carried over.
    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
    }

    public static void createTable(SQLiteDatabase database, int version) throws SQLException {
        // Builds the table directly under message_attachments for the given version; other
        // versions throw.
        createTable(database, TABLE_NAME, version);
    }

    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, "message_attachments_new", version);
        // A leftover message_attachments_new from an interrupted run survives CREATE TABLE IF NOT
        // EXISTS, so it is emptied first.
        database.execSQL("DELETE FROM message_attachments_new;");
        migrateRows(database, "message_attachments_new", version);
        // The old table and its rows are dropped here, because migrateRows copies nothing.
        database.execSQL("DROP TABLE message_attachments");
        database.execSQL("ALTER TABLE message_attachments_new RENAME TO message_attachments");
    }
}
