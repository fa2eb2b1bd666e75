/*
 * Builds the messages table for schema versions 97, 99, 105 and 141 and moves rows from an older
 * layout into a new one. createTable chooses the column set by version and runs one CREATE TABLE
 * IF NOT EXISTS statement. migrateRows copies rows from the live table into the new one with
 * INSERT ... SELECT. upgrade ties these together: it builds messages_new, clears it, copies the
 * rows, drops messages and renames messages_new to messages.
 */
package com.evernote.provider.dbupgrade;

import app.util.CommonUtils;

import util.ApiHelpers;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.a_2;
import androidx.appcompat.widget.b_2;

public class MessagesTableUpgrade {
    private static final String TABLE_NAME = "messages";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, TABLE_NAME, 141);
    }

    public static void createTable(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, TABLE_NAME, version);
    }

    /**
     * The parameter hides the class constant, so TABLE_NAME here is whichever table is being
     * built. Versions 97 and 99 differ only by a space in the SQL text and give the same six
     * columns keyed on (message_id, message_thread_id).
     */
    private static void createTable(SQLiteDatabase database, String TABLE_NAME, int version) throws SQLException {
        if (version == 97) {
            StringBuilder builder = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", TABLE_NAME, " (", "message_id", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "message_thread_id", " INTEGER NOT NULL,", "sender_id", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "sent_at", " INTEGER NOT NULL,", "message_body", " TEXT,");
            CommonUtils.appendFour(builder, "received_at", " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (", "message_id", ",");
            ApiHelpers.appendAndExecSql(builder, "message_thread_id", "));", database);
        } else if (version == 99) {
            StringBuilder builder = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", TABLE_NAME, " (", "message_id", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "message_thread_id", " INTEGER NOT NULL,", "sender_id", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "sent_at", " INTEGER NOT NULL,", "message_body", " TEXT,");
            CommonUtils.appendFour(builder, "received_at", " TIMESTAMP DEFAULT CURRENT_TIMESTAMP,PRIMARY KEY (", "message_id", ",");
            ApiHelpers.appendAndExecSql(builder, "message_thread_id", "));", database);
        } else if (version == 105) {
            StringBuilder builder = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", TABLE_NAME, " (", "message_id", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "message_thread_id", " INTEGER NOT NULL,", "sender_id", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "sent_at", " INTEGER NOT NULL,", "message_body", " TEXT,");
            // Versions 105 and 141 add reshare_message and event_id, each defaulting to 0.
            CommonUtils.appendFour(builder, "received_at", " TIMESTAMP DEFAULT CURRENT_TIMESTAMP,", "reshare_message", " INTEGER DEFAULT 0,");
            CommonUtils.appendFour(builder, "event_id", " INTEGER DEFAULT 0,PRIMARY KEY (", "message_id", ",");
            ApiHelpers.appendAndExecSql(builder, "message_thread_id", "));", database);
        } else if (version != 141) {
            throw new RuntimeException(android.support.v4.media.a_2.concat("Please write the upgrade routine for version:", version));
        } else {
            StringBuilder builder = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", TABLE_NAME, " (", "message_id", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "message_thread_id", " INTEGER NOT NULL,", "sender_id", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "sent_at", " INTEGER NOT NULL,", "message_body", " TEXT,");
            CommonUtils.appendFour(builder, "received_at", " TIMESTAMP DEFAULT CURRENT_TIMESTAMP,", "reshare_message", " INTEGER DEFAULT 0,");
            CommonUtils.appendFour(builder, "event_id", " INTEGER DEFAULT 0,PRIMARY KEY (", "message_id", ",");
            ApiHelpers.appendAndExecSql(builder, "message_thread_id", "));", database);
        }
    }

    /**
     * Unlike in createTable, TABLE_NAME here is the class constant messages, the source of the
     * copy, while tableName is the destination. Versions other than 99 and 105 throw
     * RuntimeException.
     */
    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
        if (version == 99) {
            StringBuilder builder = a_2.builderOf("INSERT INTO ", tableName, " SELECT ", "message_id", ", ");
            CommonUtils.appendFour(builder, "message_thread_id", " , ", "sender_id", ", ");
            // The SELECT fills columns by position, so the trailing null lands in received_at. An
            // explicit NULL overrides the CURRENT_TIMESTAMP default, which applies only when a
            // column is left out, so copied rows get no receive time.
            CommonUtils.appendFour(builder, "sent_at", ", ", "message_body", ",null  FROM ");
            b_2.appendAndExec(builder, TABLE_NAME, database);
        } else if (version == 105) {
            StringBuilder builder = a_2.builderOf("INSERT INTO ", tableName, " SELECT ", "message_id", ", ");
            CommonUtils.appendFour(builder, "message_thread_id", " , ", "sender_id", ", ");
            CommonUtils.appendFour(builder, "sent_at", ", ", "message_body", ", ");
            // For version 105, received_at is copied as is and both added columns get 0, keeping
            // table order: message_id, message_thread_id, sender_id, sent_at, message_body,
            // received_at, reshare_message, event_id.
            CommonUtils.appendFour(builder, "received_at", ",  0 AS ", "reshare_message", ",  0 AS ");
            CommonUtils.appendAndExecute(builder, "event_id", " FROM ", TABLE_NAME, database);
        } else {
            throw new RuntimeException(android.support.v4.media.a_2.concat("Please write the upgrade routine for version:", version));
        }
    }

    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        String newTableName = TABLE_NAME + "_new";
        createTable(database, newTableName, version);
        // Clearing matters because IF NOT EXISTS keeps a leftover messages_new. A (message_id,
        // message_thread_id) pair already in it would make the copy fail on the primary key.
        database.execSQL("DELETE FROM " + newTableName + ";");
        migrateRows(database, newTableName, version);
        database.execSQL("DROP TABLE " + TABLE_NAME);
        database.execSQL("ALTER TABLE " + newTableName + " RENAME TO " + TABLE_NAME);
    }
}
