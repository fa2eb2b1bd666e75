/*
 * Builds the message_thread_changes table and rebuilds it during a schema upgrade. The public
 * createTable overloads pass the live table name and a version to the private builder. The builder
 * assembles CREATE TABLE IF NOT EXISTS text from fragments and executes it. upgrade builds the
 * same schema under the name with _new appended, empties it, runs the row-copy step, drops the
 * live table and renames the new one into its place, so these steps must run in that order.
 */
package com.evernote.provider.dbupgrade;

import app.util.CommonUtils;

import util.ApiHelpers;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.a_2;

public class MessageThreadChangesTableUpgrade {
    private static final String TABLE_NAME = "message_thread_changes";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, TABLE_NAME, 141);
    }

    public static void createTable(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, TABLE_NAME, version);
    }

    /**
     * Versions 141 and 105 assemble identical SQL. Any other version throws RuntimeException
     * before any SQL runs, so upgrade stops before the old table is touched.
     */
    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        if (version == 141) {
            StringBuilder builder = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER, ");
            CommonUtils.appendFour(builder, "change_type", " INTEGER, ", "message_thread_id", " INTEGER, ");
            CommonUtils.appendFour(builder, "changed_by_user_id", " INTEGER, ", "changed_at", " INTEGER, ");
            CommonUtils.appendFour(builder, "event_id", " INTEGER, ", "string_value", " TEXT, ");
            // The primary key is the pair (id, message_thread_id), so one id can appear once in
            // each thread.
            CommonUtils.appendFour(builder, "identity_id", " INTEGER,  PRIMARY KEY (", "id", ",");
            ApiHelpers.appendAndExecSql(builder, "message_thread_id", "));", database);
        } else if (version != 105) {
            throw new RuntimeException(android.support.v4.media.a_2.concat("Please write the upgrade routine for version:", version));
        } else {
            StringBuilder builder = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER, ");
            CommonUtils.appendFour(builder, "change_type", " INTEGER, ", "message_thread_id", " INTEGER, ");
            CommonUtils.appendFour(builder, "changed_by_user_id", " INTEGER, ", "changed_at", " INTEGER, ");
            CommonUtils.appendFour(builder, "event_id", " INTEGER, ", "string_value", " TEXT, ");
            CommonUtils.appendFour(builder, "identity_id", " INTEGER,  PRIMARY KEY (", "id", ",");
            ApiHelpers.appendAndExecSql(builder, "message_thread_id", "));", database);
        }
    }

    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
    }

    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        String newTableName = TABLE_NAME + "_new";
        createTable(database, newTableName, version);
        // CREATE TABLE IF NOT EXISTS keeps a _new table left by an earlier run that stopped
        // partway, so its rows are cleared here before any copy.
        database.execSQL("DELETE FROM " + newTableName + ";");
        migrateRows(database, newTableName, version);
        database.execSQL("DROP TABLE " + TABLE_NAME);
        database.execSQL("ALTER TABLE " + newTableName + " RENAME TO " + TABLE_NAME);
    }
}
