/*
 * Rebuilds the outbound_message_thread_changes table in the column layout a version number picks.
 * upgrade creates a table with a "_new" suffix in that layout, empties it, runs the row copy step,
 * drops the live table and renames the new one into its place. The two public createTable
 * overloads write straight to the live name, the one-argument form with the version 141 layout.
 * Versions 105 and 141 give the same nine columns, and any other number throws.
 */
package com.evernote.provider.dbupgrade;

import app.util.CommonUtils;

import util.ApiHelpers;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.a_2;

public class OutboundMessageThreadChangesTableUpgrade {

  private static final String TABLE_NAME = "outbound_message_thread_changes";

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, TABLE_NAME, 141);
  }

  public static void upgrade(SQLiteDatabase db, int oldDBVersion) throws SQLException {
    final String tempTableName = TABLE_NAME + "_new";

    // The CREATE uses IF NOT EXISTS, so a "_new" table left from an earlier run is kept as it was,
    // rows included; the DELETE below is what leaves it empty.
    createTable(db, tempTableName, oldDBVersion);
    db.execSQL("DELETE FROM " + tempTableName + ";");
    migrateRows(db, tempTableName, oldDBVersion);
    // The live table is dropped before the rename because SQLite rejects a rename onto a name that
    // is still in use.
    db.execSQL("DROP TABLE " + TABLE_NAME);
    db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
  }

  private static void migrateRows(SQLiteDatabase db, final String tableName, int oldDBVersion) {
    // Existing rows are not carried over for this table
  }

  public static void createTable(SQLiteDatabase db, int oldDBVersion) throws SQLException {
    createTable(db, TABLE_NAME, oldDBVersion);
  }

  private static void createTable(SQLiteDatabase db, final String tableName, int oldDBVersion) throws SQLException {
    switch(oldDBVersion) {
      case 105:
        final StringBuilder strBuilder_105 = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY, ");
        CommonUtils.appendFour(strBuilder_105, "change_type", " INTEGER, ", "destination_message_thread_id", " INTEGER, ");
        CommonUtils.appendFour(strBuilder_105, "outbound_message_thread_id", " INTEGER, ", "string_value", " TEXT, ");
        CommonUtils.appendFour(strBuilder_105, "sent_at", " INTEGER, ", "event_id", " INTEGER, ");
        ApiHelpers.appendAndExecSql(strBuilder_105, "identity_id", " INTEGER);", db);
        break;
      case 141:
        final StringBuilder strBuilder_141 = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY, ");
        CommonUtils.appendFour(strBuilder_141, "change_type", " INTEGER, ", "destination_message_thread_id", " INTEGER, ");
        CommonUtils.appendFour(strBuilder_141, "outbound_message_thread_id", " INTEGER, ", "string_value", " TEXT, ");
        CommonUtils.appendFour(strBuilder_141, "sent_at", " INTEGER, ", "event_id", " INTEGER, ");
        ApiHelpers.appendAndExecSql(strBuilder_141, "identity_id", " INTEGER);", db);
        break;
      default:
        // A version without a case, for example 107, throws here before any statement has run for
        // this table.
        throw new RuntimeException(android.support.v4.media.a_2.concat("Please write the upgrade routine for version:", oldDBVersion));
    }
  }
}
