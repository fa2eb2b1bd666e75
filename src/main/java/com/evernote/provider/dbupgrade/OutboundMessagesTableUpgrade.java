/*
 * Rebuilds outbound_messages into the column layout a version number picks and carries the rows
 * across. upgrade creates "<table>_new" in that layout, clears it, runs the matching INSERT ...
 * SELECT from the live table, drops the live table and renames the new one over it. Each layout
 * from 98 to 107 has exactly one column more than the layout before it. The copy for such a
 * version reads the older layout and fills the added column with 0. The one-argument createTable
 * builds the version 141 layout, which has the same columns as 107.
 */
package com.evernote.provider.dbupgrade;

import app.util.CommonUtils;

import util.ApiHelpers;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.session.e_2;

import androidx.appcompat.app.a_2;

public class OutboundMessagesTableUpgrade {

  private static final String TABLE_NAME = "outbound_messages";

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, TABLE_NAME, 141);
  }

  public static void upgrade(SQLiteDatabase db, int oldDBVersion) throws SQLException {
    final String tempTableName = TABLE_NAME + "_new";

    createTable(db, tempTableName, oldDBVersion);
    // CREATE TABLE IF NOT EXISTS leaves an existing "_new" table untouched, so this clears its
    // rows. Without it, copied ids could collide with old ones on the INTEGER PRIMARY KEY.
    db.execSQL("DELETE FROM " + tempTableName + ";");
    migrateRows(db, tempTableName, oldDBVersion);
    // The live name must be free before the rename, so the old table goes first.
    db.execSQL("DROP TABLE " + TABLE_NAME);
    db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
  }

  private static void migrateRows(SQLiteDatabase db, final String tableName, int oldDBVersion) {
    // The INSERTs name no columns, so values go in by position, and each SELECT list must follow
    // the column order of the matching createTable case exactly. Only 98, 105 and 107 have copies;
    // other versions throw after the "_new" table is made.
    switch (oldDBVersion) {
      case 98: {
        //new column: fail_type
        final StringBuilder strBuilder98 = a_2.builderOf("INSERT INTO ", tableName, " SELECT ", "id", ", ");
        CommonUtils.appendFour(strBuilder98, "destination_message_thread_id", ", ", "outbound_message_thread_id", ", ");
        CommonUtils.appendFour(strBuilder98, "sent_at", ", ", "message_body", ", ");
        CommonUtils.appendFour(strBuilder98, "send_attempt_count", ", ", "last_send_attempt", ", 0 AS ");
        db.execSQL(e_2.appendAndBuild(strBuilder98, "fail_type", " FROM ", TABLE_NAME, ";"));
        break;
      }
      case 105: {
        //new column: event_id
        final StringBuilder strBuilder105 = a_2.builderOf("INSERT INTO ", tableName, " SELECT ", "id", ", ");
        CommonUtils.appendFour(strBuilder105, "destination_message_thread_id", ", ", "outbound_message_thread_id", ", ");
        CommonUtils.appendFour(strBuilder105, "sent_at", ", ", "message_body", ", ");
        CommonUtils.appendFour(strBuilder105, "send_attempt_count", ", ", "last_send_attempt", ", ");
        // event_id gets 0 and fail_type is copied, in that order, because the 105 layout puts the
        // new event_id before the older fail_type.
        CommonUtils.appendFour(strBuilder105, "0 AS ", "event_id", ", ", "fail_type");
        ApiHelpers.appendAndExecSql(strBuilder105, " FROM " + TABLE_NAME, ";", db);
        break;
      }
      case 107: {
        //new column: reshare_message
        final StringBuilder strBuilder107 = a_2.builderOf("INSERT INTO ", tableName, " SELECT ", "id", ", ");
        CommonUtils.appendFour(strBuilder107, "destination_message_thread_id", ", ", "outbound_message_thread_id", ", ");
        CommonUtils.appendFour(strBuilder107, "sent_at", ", ", "message_body", ", ");
        CommonUtils.appendFour(strBuilder107, "send_attempt_count", ", ", "last_send_attempt", ", ");
        CommonUtils.appendFour(strBuilder107, "event_id", ", ", "fail_type", ", 0 AS ");
        db.execSQL(e_2.appendAndBuild(strBuilder107, "reshare_message", " FROM ", TABLE_NAME, ";"));
        break;
      }
      default: {
        throw new RuntimeException(android.support.v4.media.a_2.concat("Please write the upgrade routine for version:", oldDBVersion));
      }
    }
  }

  public static void createTable(SQLiteDatabase db, int oldDBVersion) throws SQLException {
    createTable(db, TABLE_NAME, oldDBVersion);
  }

  private static void createTable(SQLiteDatabase db, final String tableName, int oldDBVersion) throws SQLException {
    switch (oldDBVersion) {
      case 97:
        final StringBuilder strBuilder97 = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY,");
        CommonUtils.appendFour(strBuilder97, "destination_message_thread_id", " INTEGER,", "outbound_message_thread_id", " INTEGER,");
        // sent_at, send_attempt_count and last_send_attempt are NOT NULL here and in every later
        // layout, so copied rows must hold values in those columns.
        CommonUtils.appendFour(strBuilder97, "sent_at", " INTEGER NOT NULL,", "message_body", " TEXT,");
        db.execSQL(e_2.appendAndBuild(strBuilder97, "send_attempt_count", " INTEGER NOT NULL,", "last_send_attempt", " INTEGER NOT NULL);"));
        break;
      case 98:
        final StringBuilder strBuilder98 = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY,");
        CommonUtils.appendFour(strBuilder98, "destination_message_thread_id", " INTEGER,", "outbound_message_thread_id", " INTEGER,");
        CommonUtils.appendFour(strBuilder98, "sent_at", " INTEGER NOT NULL,", "message_body", " TEXT,");
        CommonUtils.appendFour(strBuilder98, "send_attempt_count", " INTEGER NOT NULL,", "last_send_attempt", " INTEGER NOT NULL,");
        ApiHelpers.appendAndExecSql(strBuilder98, "fail_type", " INTEGER DEFAULT 0);", db);
        break;
      case 105:
        final StringBuilder strBuilder105 = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY,");
        CommonUtils.appendFour(strBuilder105, "destination_message_thread_id", " INTEGER,", "outbound_message_thread_id", " INTEGER,");
        CommonUtils.appendFour(strBuilder105, "sent_at", " INTEGER NOT NULL,", "message_body", " TEXT,");
        CommonUtils.appendFour(strBuilder105, "send_attempt_count", " INTEGER NOT NULL,", "last_send_attempt", " INTEGER NOT NULL,");
        db.execSQL(e_2.appendAndBuild(strBuilder105, "event_id", " INTEGER,", "fail_type", " INTEGER DEFAULT 0);"));
        break;
      case 107:
        final StringBuilder strBuilder107 = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY,");
        CommonUtils.appendFour(strBuilder107, "destination_message_thread_id", " INTEGER,", "outbound_message_thread_id", " INTEGER,");
        CommonUtils.appendFour(strBuilder107, "sent_at", " INTEGER NOT NULL,", "message_body", " TEXT,");
        CommonUtils.appendFour(strBuilder107, "send_attempt_count", " INTEGER NOT NULL,", "last_send_attempt", " INTEGER NOT NULL,");
        CommonUtils.appendFour(strBuilder107, "event_id", " INTEGER,", "fail_type", " INTEGER DEFAULT 0,");
        ApiHelpers.appendAndExecSql(strBuilder107, "reshare_message", " INTEGER DEFAULT 0);", db);
        break;

      // This case has the same columns and types as the 107 case, and the one-argument createTable
      // uses it.
      case 141:
        final StringBuilder strBuilder141 = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY,");
        CommonUtils.appendFour(strBuilder141, "destination_message_thread_id", " INTEGER,", "outbound_message_thread_id", " INTEGER,");
        CommonUtils.appendFour(strBuilder141, "sent_at", " INTEGER NOT NULL,", "message_body", " TEXT,");
        CommonUtils.appendFour(strBuilder141, "send_attempt_count", " INTEGER NOT NULL,", "last_send_attempt", " INTEGER NOT NULL,");
        CommonUtils.appendFour(strBuilder141, "event_id", " INTEGER,", "fail_type", " INTEGER DEFAULT 0,");
        ApiHelpers.appendAndExecSql(strBuilder141, "reshare_message", " INTEGER DEFAULT 0);", db);
        break;
      default:
        // A version outside 97, 98, 105, 107 and 141 throws here, before upgrade has run any SQL
        // for this table.
        throw new RuntimeException(android.support.v4.media.a_2.concat("Please write the upgrade routine for version:", oldDBVersion));
    }
  }
}
