/*
 * Builds the message_threads table in one of two column layouts and moves existing rows into the
 * larger one. The private createTable picks the layout by version: 97 has eight columns, while 105
 * and 141 add name, group_thread and event_id. Each layout also rebuilds an index on
 * original_outbound_thread_id. upgrade creates the schema under message_threads_new, clears it,
 * copies rows with migrateRows, drops the old table and renames the new one. A failed version
 * check therefore stops the sequence before the old data is dropped.
 */
package com.evernote.provider.dbupgrade;

import app.util.CommonUtils;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.a_2;
import android.support.v4.media.session.e_2;

import androidx.appcompat.widget.b_2;

public class MessageThreadsTableUpgrade {
    private static final String TABLE_NAME = "message_threads";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, TABLE_NAME, 141);
    }

    public static void createTable(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, TABLE_NAME, version);
    }

    /**
     * The parameter shadows the class constant, so every TABLE_NAME in this method means the table
     * being built, for example message_threads_new during upgrade. Versions other than 97, 105 and
     * 141 throw RuntimeException.
     */
    private static void createTable(SQLiteDatabase database, String TABLE_NAME, int version) throws SQLException {
        if (version == 97) {
            StringBuilder builder = androidx.appcompat.app.a_2.builderOf("CREATE TABLE IF NOT EXISTS ", TABLE_NAME, " (", "message_thread_id", " INTEGER PRIMARY KEY,");
            CommonUtils.appendFour(builder, "snippet", " TEXT,", "max_message_id", " INTEGER,");
            CommonUtils.appendFour(builder, "last_read_message_id", " INTEGER,", "max_deleted_message_id", " INTEGER,");
            CommonUtils.appendFour(builder, "local_last_read_message_id", " INTEGER,", "local_max_deleted_message_id", " INTEGER,");
            database.execSQL(builder.append("original_outbound_thread_id").append(" INTEGER);").toString());
            // Index names are shared across the whole database, so the index is dropped first.
            // During upgrade it still belongs to the old table, and CREATE INDEX IF NOT EXISTS
            // would otherwise skip creation, leaving the new table without the index once the old
            // one is dropped.
            database.execSQL("DROP INDEX IF EXISTS message_threads_original_outbound_thread_id");
            StringBuilder sb = new StringBuilder();
            CommonUtils.appendFour(sb, "CREATE INDEX IF NOT EXISTS ", "message_threads_original_outbound_thread_id", " ON ", TABLE_NAME);
            CommonUtils.appendAndExecute(sb, " (", "original_outbound_thread_id", ");", database);
        } else if (version == 105) {
            StringBuilder builder = androidx.appcompat.app.a_2.builderOf("CREATE TABLE IF NOT EXISTS ", TABLE_NAME, " (", "message_thread_id", " INTEGER PRIMARY KEY,");
            CommonUtils.appendFour(builder, "snippet", " TEXT,", "max_message_id", " INTEGER,");
            CommonUtils.appendFour(builder, "last_read_message_id", " INTEGER,", "max_deleted_message_id", " INTEGER,");
            CommonUtils.appendFour(builder, "local_last_read_message_id", " INTEGER,", "local_max_deleted_message_id", " INTEGER,");
            // Versions 105 and 141 add name, group_thread and event_id before
            // original_outbound_thread_id, and both new integer columns default to 0.
            CommonUtils.appendFour(builder, "name", " VARCHAR(100),", "group_thread", " INTEGER DEFAULT 0,");
            database.execSQL(e_2.appendAndBuild(builder, "event_id", " INTEGER DEFAULT 0,", "original_outbound_thread_id", " INTEGER);"));
            database.execSQL("DROP INDEX IF EXISTS message_threads_original_outbound_thread_id");
            StringBuilder indexBuilder = new StringBuilder();
            indexBuilder.append("CREATE INDEX IF NOT EXISTS ");
            indexBuilder.append("message_threads_original_outbound_thread_id");
            CommonUtils.appendFour(indexBuilder, " ON ", TABLE_NAME, " (", "original_outbound_thread_id");
            b_2.appendAndExec(indexBuilder, ");", database);
        } else if (version != 141) {
            throw new RuntimeException(a_2.concat("Please write the upgrade routine for version:", version));
        } else {
            StringBuilder builder = androidx.appcompat.app.a_2.builderOf("CREATE TABLE IF NOT EXISTS ", TABLE_NAME, " (", "message_thread_id", " INTEGER PRIMARY KEY,");
            CommonUtils.appendFour(builder, "snippet", " TEXT,", "max_message_id", " INTEGER,");
            CommonUtils.appendFour(builder, "last_read_message_id", " INTEGER,", "max_deleted_message_id", " INTEGER,");
            CommonUtils.appendFour(builder, "local_last_read_message_id", " INTEGER,", "local_max_deleted_message_id", " INTEGER,");
            CommonUtils.appendFour(builder, "name", " VARCHAR(100),", "group_thread", " INTEGER DEFAULT 0,");
            database.execSQL(e_2.appendAndBuild(builder, "event_id", " INTEGER DEFAULT 0,", "original_outbound_thread_id", " INTEGER);"));
            database.execSQL("DROP INDEX IF EXISTS message_threads_original_outbound_thread_id");
            StringBuilder indexBuilder = new StringBuilder();
            indexBuilder.append("CREATE INDEX IF NOT EXISTS ");
            indexBuilder.append("message_threads_original_outbound_thread_id");
            CommonUtils.appendFour(indexBuilder, " ON ", TABLE_NAME, " (", "original_outbound_thread_id");
            b_2.appendAndExec(indexBuilder, ");", database);
        }
    }

    /**
     * Only version 105 has a row copy. upgrade with 97 or 141 throws here, after the new table is
     * built but before the old one is dropped.
     */
    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
        if (version != 105) {
            throw new RuntimeException(a_2.concat("Please write the upgrade routine for version:", version));
        } else {
            // threads with more than two participants become group threads
            StringBuilder builder = androidx.appcompat.app.a_2.builderOf("INSERT INTO ", tableName, " SELECT ", "message_thread_id", ", ");
            CommonUtils.appendFour(builder, "snippet", ", ", "max_message_id", ", ");
            CommonUtils.appendFour(builder, "last_read_message_id", ", ", "max_deleted_message_id", ", ");
            CommonUtils.appendFour(builder, "local_last_read_message_id", ", ", "local_max_deleted_message_id", ",  NULL AS ");
            CommonUtils.appendFour(builder, "name", ",  (CASE WHEN (SELECT COUNT(*) FROM ", "message_thread_participants", " WHERE ");
            CommonUtils.appendFour(builder, "message_thread_participants", ".", "message_thread_id", "=");
            // Here TABLE_NAME is the class constant, so the subquery counts participant rows for
            // each thread of the old message_threads table. A thread with 3 participant rows gives
            // 3 > 2 and group_thread 1, while a thread with 2 rows gives 0.
            CommonUtils.appendFour(builder, TABLE_NAME, ".", "message_thread_id", ") > 2  THEN 1 ELSE 0 END) AS ");
            CommonUtils.appendFour(builder, "group_thread", ",  0 AS ", "event_id", ", ");
            CommonUtils.appendAndExecute(builder, "original_outbound_thread_id", " FROM ", TABLE_NAME, database);
        }
    }

    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        String newTableName = TABLE_NAME + "_new";
        createTable(database, newTableName, version);
        database.execSQL("DELETE FROM " + newTableName + ";");
        migrateRows(database, newTableName, version);
        database.execSQL("DROP TABLE " + TABLE_NAME);
        database.execSQL("ALTER TABLE " + newTableName + " RENAME TO " + TABLE_NAME);
    }
}
