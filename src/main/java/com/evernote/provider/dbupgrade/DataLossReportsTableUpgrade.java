/*
 * Creates and rebuilds the data_loss_reports table, which holds an error code, a text param and a
 * do-not-prompt flag per guid. createTable builds the layout for versions 115 and 141, which are
 * the same, and throws for any other version. upgrade only creates the table at version 115; for
 * other versions it builds a "_new" table, copies no rows into it, drops the old table and renames
 * the new one into place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.a_2;

import errors.ErrorCode;

public final class DataLossReportsTableUpgrade {
    private static final int FIRST_CREATED_VERSION = 115;
    private static final String TABLE_NAME = "data_loss_reports";

    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        if (version == 115) {
            // error_code defaults to the numeric value of ErrorCode.UNKNOWN when a row gives none.
            database.execSQL(new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("error_code").append(" INTEGER DEFAULT ").append(ErrorCode.UNKNOWN.getValue()).append(",param TEXT,").append("do_not_prompt_user").append(" INTEGER DEFAULT 0);").toString());
        } else if (version != 141) {
            throw new RuntimeException(a_2.concat("Please write the upgrade routine for version:", version));
        } else {
            database.execSQL(new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("error_code").append(" INTEGER DEFAULT ").append(ErrorCode.UNKNOWN.getValue()).append(",param TEXT,").append("do_not_prompt_user").append(" INTEGER DEFAULT 0);").toString());
        }
    }

    /**
     * Fresh installs get the latest layout, version 141.
     */
    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, TABLE_NAME, 141);
    }

    // Existing rows are not carried over.
    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
    }

    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        if (version == FIRST_CREATED_VERSION) {
            createTable(database, TABLE_NAME, version);
            return;
        }
        String tableName = TABLE_NAME;
        // For version 141 this builds data_loss_reports_new, empties it, drops data_loss_reports
        // and renames the new table to the old name.
        String newTableName = tableName + "_new";
        createTable(database, newTableName, version);
        // CREATE TABLE IF NOT EXISTS keeps a leftover table from an interrupted run, so it is
        // emptied before use.
        database.execSQL("DELETE FROM " + newTableName + ";");
        migrateRows(database, newTableName, version);
        database.execSQL("DROP TABLE " + tableName);
        database.execSQL("ALTER TABLE " + newTableName + " RENAME TO " + tableName);
    }
}
