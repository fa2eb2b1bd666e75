/*
 * Rebuilds outbound_message_threads into the layout a version number picks and copies its rows
 * across. upgrade creates "<table>_new" in that layout, empties it, fills it from the live table
 * with the copy query for the same version, then drops the live table and renames the new one.
 * Each copy query's SELECT reads the columns the live table has before that step, so the live
 * table must already be in the previous layout. createTable(db) builds the version 141 layout
 * directly on the live name.
 */
package com.evernote.provider.dbupgrade;

import app.util.CommonUtils;

import util.ApiHelpers;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.session.e_2;

import androidx.appcompat.app.a_2;

public class OutboundMessageThreadsTableUpgrade {

  private static final String TABLE_NAME = "outbound_message_threads";

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, TABLE_NAME, 141);
  }

  private static void migrateRows(SQLiteDatabase db, final String tableName, int oldDBVersion) {
    // Only 98 and 105 have copy queries. Any other version throws here, including 97 and 141,
    // which createTable accepts, and by then the "_new" table already exists.
    switch (oldDBVersion) {
      case 98:
        // Version 98 adds fail_type: each old id is copied with fail_type set to 0.
        final StringBuilder strBuilder98 = a_2.builderOf("INSERT INTO ", tableName, " SELECT ", "id", ", 0 AS ");
        db.execSQL(e_2.appendAndBuild(strBuilder98, "fail_type", " FROM ", TABLE_NAME, ";"));
        break;
      case 105:
        final StringBuilder strBuilder105 = a_2.builderOf("INSERT INTO ", tableName, " (id, fail_type, group_thread) SELECT ", "id", ", ");
        // group_thread becomes 1 when more than two outbound_thread_contacts rows point at the
        // thread. A thread with 3 contact rows gets 1, and one with 2 gets 0.
        CommonUtils.appendFour(strBuilder105, "fail_type", ",  (CASE WHEN (SELECT COUNT(*) FROM ", "outbound_thread_contacts", " WHERE ");
        CommonUtils.appendFour(strBuilder105, "outbound_thread_contacts", ".", "outbound_thread_id", "=");
        CommonUtils.appendFour(strBuilder105, TABLE_NAME, ".", "id", ") > 2  THEN 1 ELSE 0 END) AS ");
        // The SELECT lists id, fail_type, group_thread, while the created table orders them id,
        // group_thread, fail_type; the INSERT names its columns so each value lands in place.
        db.execSQL(e_2.appendAndBuild(strBuilder105, "group_thread", " FROM ", TABLE_NAME, ";"));
        break;
      default: {
        throw new RuntimeException(android.support.v4.media.a_2.concat("Please write the upgrade routine for version:", oldDBVersion));
      }
    }
  }

  public static void upgrade(SQLiteDatabase db, int oldDBVersion) throws SQLException {
    final String tempTableName = TABLE_NAME + "_new";

    createTable(db, tempTableName, oldDBVersion);
    // Clears rows that a leftover "_new" table may still hold, since the IF NOT EXISTS create
    // keeps it. Copied ids would otherwise clash with old ones on the primary key.
    db.execSQL("DELETE FROM " + tempTableName + ";");
    migrateRows(db, tempTableName, oldDBVersion);
    db.execSQL("DROP TABLE " + TABLE_NAME);
    db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
  }

  public static void createTable(SQLiteDatabase db, int oldDBVersion) throws SQLException {
    createTable(db, TABLE_NAME, oldDBVersion);
  }

  private static void createTable(SQLiteDatabase db, final String tableName, int oldDBVersion) throws SQLException {
    switch (oldDBVersion) {
      case 97:
        db.execSQL(CommonUtils.concat("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY AUTOINCREMENT);"));
        break;
      case 98:
        final StringBuilder strBuilder98 = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        ApiHelpers.appendAndExecSql(strBuilder98, "fail_type", " INTEGER DEFAULT 0);", db);
        break;
      case 105:
      case 141:
        final StringBuilder strBuilder105 = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // Versions 105 and 141 share this layout, with group_thread placed before fail_type.
        db.execSQL(e_2.appendAndBuild(strBuilder105, "group_thread", " INTEGER DEFAULT 0, ", "fail_type", " INTEGER DEFAULT 0);"));
        break;
      default:
        throw new RuntimeException(android.support.v4.media.a_2.concat("Please write the upgrade routine for version:", oldDBVersion));
    }
  }
}
