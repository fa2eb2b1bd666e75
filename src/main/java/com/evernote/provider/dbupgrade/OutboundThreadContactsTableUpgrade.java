/*
 * Rebuilds outbound_thread_contacts by a version number that picks a column layout and a row copy.
 * upgrade makes "<table>_new" in that layout, clears it, copies the live rows in with the query
 * for the same version, drops the live table and renames the new one over it. createTable(db)
 * builds the version 141 layout on the live name, and that layout matches 98.
 */
package com.evernote.provider.dbupgrade;

import app.util.CommonUtils;

import util.ApiHelpers;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.session.e_2;

import androidx.appcompat.app.a_2;

public class OutboundThreadContactsTableUpgrade {

  private static final String TABLE_NAME = "outbound_thread_contacts";

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, TABLE_NAME, 141);
  }

  private static void migrateRows(SQLiteDatabase db, final String tableName, int oldDBVersion) {
    // Only 98 has a copy: it reads the version 97 columns and gives each row fail_type 0. Any
    // other version throws here, after the "_new" table has been created and cleared.
    switch (oldDBVersion) {
      case 98:
        // The INSERT names no columns, so the SELECT order id, outbound_thread_id, contact_id,
        // name, contact_type, photo_url, fail_type must match the 98 layout column by column.
        final StringBuilder strBuilder98 = a_2.builderOf("INSERT INTO ", tableName, " SELECT ",  "id", ", ");
        CommonUtils.appendFour(strBuilder98, "outbound_thread_id", ", ", "contact_id", ", ");
        CommonUtils.appendFour(strBuilder98, "name", ", ", "contact_type", ", ");
        // " FROM " ends this piece, and the live table name comes next, so the copy reads the old
        // table, not "_new".
        CommonUtils.appendFour(strBuilder98, "photo_url", ", 0 AS ", "fail_type", " FROM ");
        ApiHelpers.appendAndExecSql(strBuilder98, TABLE_NAME, ";", db);
        break;
      default: {
        throw new RuntimeException(android.support.v4.media.a_2.concat("Please write the upgrade routine for version:", oldDBVersion));
      }
    }
  }

  public static void upgrade(SQLiteDatabase db, int oldDBVersion) throws SQLException {
    final String tempTableName = TABLE_NAME + "_new";

    createTable(db, tempTableName, oldDBVersion);
    // Clears rows that a reused "_new" table may still hold, since the IF NOT EXISTS create keeps
    // it. Duplicate ids would clash on the primary key during the copy.
    db.execSQL("DELETE FROM " + tempTableName + ";");
    migrateRows(db, tempTableName, oldDBVersion);
    // The old table is dropped first so the rename below finds its target name free.
    db.execSQL("DROP TABLE " + TABLE_NAME);
    db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
  }

  public static void createTable(SQLiteDatabase db, int oldDBVersion) throws SQLException {
    createTable(db, TABLE_NAME, oldDBVersion);
  }

  private static void createTable(SQLiteDatabase db, final String tableName, int oldDBVersion) throws SQLException {
    switch (oldDBVersion) {
      case 97:
        final StringBuilder strBuilder97 = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY,");
        CommonUtils.appendFour(strBuilder97, "outbound_thread_id", " INTEGER NOT NULL,", "contact_id", " TEXT,");
        CommonUtils.appendFour(strBuilder97, "name", " TEXT,", "contact_type", " INTEGER,");
        ApiHelpers.appendAndExecSql(strBuilder97, "photo_url", " TEXT);", db);
        break;
      case 98:
        final StringBuilder strBuilder98 = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY,");
        CommonUtils.appendFour(strBuilder98, "outbound_thread_id", " INTEGER NOT NULL,", "contact_id", " TEXT,");
        CommonUtils.appendFour(strBuilder98, "name", " TEXT,", "contact_type", " INTEGER,");
        db.execSQL(e_2.appendAndBuild(strBuilder98, "photo_url", " TEXT,", "fail_type", " INTEGER DEFAULT 0);"));
        break;
      case 141:
        final StringBuilder strBuilder141 = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY,");
        CommonUtils.appendFour(strBuilder141, "outbound_thread_id", " INTEGER NOT NULL,", "contact_id", " TEXT,");
        CommonUtils.appendFour(strBuilder141, "name", " TEXT,", "contact_type", " INTEGER,");
        db.execSQL(e_2.appendAndBuild(strBuilder141, "photo_url", " TEXT,", "fail_type", " INTEGER DEFAULT 0);"));
        break;
      default:
        throw new RuntimeException(android.support.v4.media.a_2.concat("Please write the upgrade routine for version:", oldDBVersion));
    }
  }
}
