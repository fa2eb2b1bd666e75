/*
 * Builds the message_thread_participants table, which pairs thread ids with participant ids, and
 * rebuilds it during an upgrade. upgrade creates the schema under a _new name, clears it, runs the
 * row-copy step, drops the live table and renames the new one over it.
 */
package com.evernote.provider.dbupgrade;

import app.util.CommonUtils;

import util.ApiHelpers;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.a_2;

public class MessageThreadParticipantsTableUpgrade {
    private static final String TABLE_NAME = "message_thread_participants";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, TABLE_NAME, 141);
    }

    public static void createTable(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, TABLE_NAME, version);
    }

    /**
     * Versions 97 and 141 produce the same two NOT NULL columns. Any other version throws
     * RuntimeException with no SQL run.
     */
    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        if (version == 97) {
            StringBuilder builder = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "message_thread_id", " INTEGER NOT NULL,");
            // The composite key (message_thread_id, participant_id) lists a participant at most
            // once per thread, so inserting the same pair twice fails.
            CommonUtils.appendFour(builder, "participant_id", " INTEGER NOT NULL,PRIMARY KEY (", "message_thread_id", ",");
            ApiHelpers.appendAndExecSql(builder, "participant_id", "));", database);
        } else if (version != 141) {
            throw new RuntimeException(android.support.v4.media.a_2.concat("Please write the upgrade routine for version:", version));
        } else {
            StringBuilder builder = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "message_thread_id", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "participant_id", " INTEGER NOT NULL,PRIMARY KEY (", "message_thread_id", ",");
            ApiHelpers.appendAndExecSql(builder, "participant_id", "));", database);
        }
    }

    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
    }

    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        String newTableName = TABLE_NAME + "_new";
        createTable(database, newTableName, version);
        database.execSQL("DELETE FROM " + newTableName + ";");
        migrateRows(database, newTableName, version);
        // The live table is dropped before the rename because ALTER TABLE ... RENAME TO fails
        // while a table with the target name still exists.
        database.execSQL("DROP TABLE " + TABLE_NAME);
        database.execSQL("ALTER TABLE " + newTableName + " RENAME TO " + TABLE_NAME);
    }
}
