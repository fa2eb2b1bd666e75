/*
 * Builds outbound_reshare_recipients in the layout a version number picks; versions 107 and 141
 * give the same seven columns, and any other version throws. upgrade creates "<table>_new", clears
 * it, drops the live table and renames the new one, so it ends with an empty table in the chosen
 * layout. createTable(db) writes the 141 layout straight to the live name.
 */
package com.evernote.provider.dbupgrade;

import app.util.CommonUtils;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.session.e_2;

import androidx.appcompat.app.a_2;

public class OutboundReshareRecipientsTableUpgrade {

  private static final String TABLE_NAME = "outbound_reshare_recipients";

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, TABLE_NAME, 141);
  }

  public static void upgrade(SQLiteDatabase db, int oldDBVersion) throws SQLException {
    final String tempTableName = TABLE_NAME + "_new";

    createTable(db, tempTableName, oldDBVersion);
    // CREATE TABLE IF NOT EXISTS keeps a leftover "_new" table as it was, so this DELETE is what
    // makes the result empty.
    db.execSQL("DELETE FROM " + tempTableName + ";");
    migrateRows(db, tempTableName, oldDBVersion);
    // Dropping first frees the name for the rename that follows.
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
    switch (oldDBVersion) {
      case 107:
        final StringBuilder strBuilder107 = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY,");
        // thread_id is NOT NULL, while every column other than it and the id key accepts null.
        CommonUtils.appendFour(strBuilder107, "thread_id", " INTEGER NOT NULL,", "contact_id", " TEXT,");
        CommonUtils.appendFour(strBuilder107, "name", " TEXT,", "contact_type", " INTEGER,");
        db.execSQL(e_2.appendAndBuild(strBuilder107, "photo_url", " TEXT,", "identity_id", " INTEGER);"));
        break;

      case 141:
        final StringBuilder strBuilder141 = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY,");
        CommonUtils.appendFour(strBuilder141, "thread_id", " INTEGER NOT NULL,", "contact_id", " TEXT,");
        CommonUtils.appendFour(strBuilder141, "name", " TEXT,", "contact_type", " INTEGER,");
        db.execSQL(e_2.appendAndBuild(strBuilder141, "photo_url", " TEXT,", "identity_id", " INTEGER);"));
        break;

      default:
        throw new RuntimeException(android.support.v4.media.a_2.concat("Please write the upgrade routine for version:", oldDBVersion));
    }
  }
}
