/*
 * Builds the recipient_cache table, whose only layout is version 1: an id key and five TEXT
 * columns. upgrade creates "<table>_new", clears it, copies nothing, drops the live table and
 * renames the new one, so the table ends up empty. createTable(db) uses version 1 directly on the
 * live name.
 */
package com.evernote.provider.dbupgrade;

import app.util.CommonUtils;

import util.ApiHelpers;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.a_2;

public class RecipientCacheTableUpgrade {

  private static final String TABLE_NAME = "recipient_cache";

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, TABLE_NAME, 1);
  }

  public static void upgrade(SQLiteDatabase db, int oldDBVersion) throws SQLException {
    final String tempTableName = TABLE_NAME + "_new";

    createTable(db, tempTableName, oldDBVersion);
    db.execSQL("DELETE FROM " + tempTableName + ";");
    migrateRows(db, tempTableName, oldDBVersion);
    // Dropping the live table first frees its name for the rename below.
    db.execSQL("DROP TABLE " + TABLE_NAME);
    db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
  }

  private static void migrateRows(SQLiteDatabase db, final String tableName, int oldDBVersion) {
    // Existing rows are not carried over for this table
  }

  public static void createTable(SQLiteDatabase db, int oldDBVersion) throws SQLException {
    createTable(db, TABLE_NAME, oldDBVersion);
  }

  // Unknown versions create nothing
  private static void createTable(SQLiteDatabase db, final String tableName, int oldDBVersion) throws SQLException {
    switch (oldDBVersion) {
      case 1:
        final StringBuilder strBuilder_1 = a_2.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "id", " INTEGER PRIMARY KEY, ");
        CommonUtils.appendFour(strBuilder_1, "source", " TEXT, ", "external_id", " TEXT, ");
        CommonUtils.appendFour(strBuilder_1, "formatted_name", " TEXT, ", "extra", " TEXT, ");
        ApiHelpers.appendAndExecSql(strBuilder_1, "photo_url", " TEXT);", db);
        break;
      default:
        break;
    }
  }
}
