/*
 * Keeps the single-row sync counter table "usn_state" in step with the schema version. createTable
 * builds the version 141 layout and seeds one zeroed row. upgrade builds a table in the layout for
 * the version passed in, under the name usn_state_new, and copies the rows of usn_state into it.
 * The copy supplies 0 for each column that usn_state does not yet have. It then drops usn_state
 * and renames the copy into its place. Any version without a branch raises a RuntimeException.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SyncStateTableUpgrade {

  /**
   * Creation and seeding share one transaction. If either step throws, endTransaction runs without
   * setTransactionSuccessful and rolls both back, so no table is left without its row.
   */
  public static void createTable(SQLiteDatabase db) throws SQLException {
    db.beginTransaction();
    try {
      createTable(db, "usn_state", 141);
      initTable(db, "usn_state", 141);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Only versions 141 and 86 insert a row; any other version inserts nothing. For 141,
   * initial_update_count and is_backfilling_business are not set, so they take their DEFAULT 0.
   */
  private static void initTable(SQLiteDatabase db, String tableName, int toVersion) {
    if (toVersion == 141){
      ContentValues contentValues = new ContentValues();
      contentValues.put("usn", 0);
      contentValues.put("business_usn", Integer.valueOf(0));
      contentValues.put("msg_max_event_id", Integer.valueOf(0));
      db.insert(tableName, null, contentValues);
    } else if (toVersion == 86) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("usn", 0);
      contentValues.put("business_usn", Integer.valueOf(0));
      db.insert(tableName, null, contentValues);
    }
  }

  /**
   * The SELECT must yield exactly as many columns, in the same order, as the layout createTable
   * made for the same version. For example, 97 yields usn, business_usn and a constant 0 named
   * msg_max_event_id, which fills the three-column 97 table.
   */
  private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
    if (oldVersion == 86) {
      String sql = "INSERT INTO " + tableName + " SELECT " + "usn" + ", " +
          "0" + " AS " +"business_usn" + " FROM " + "usn_state";
      db.execSQL(sql);
    } else if (oldVersion == 97) {
      String sql = "INSERT INTO " + tableName + " SELECT " + "usn" + ", " +
          "business_usn" + ", " + "0" + " AS " + "msg_max_event_id" +
          " FROM " + "usn_state";
      db.execSQL(sql);
    } else if (oldVersion == 122) {
      String sql = "INSERT INTO " + tableName + " SELECT " + "usn" + ", " +
          "business_usn" + ", " + "msg_max_event_id" + ", " + "0" + " AS " + "initial_update_count" +
          ", " + "0" + " AS "  +"is_backfilling_business" + " FROM " + "usn_state";
      db.execSQL(sql);
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
    }
  }

  /**
   * An unknown version throws inside createTable before anything is dropped, so usn_state is left
   * as it was.
   */
  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    String toTable = "usn_state_new";
    createTable(db, toTable, oldVersion);
    // CREATE TABLE IF NOT EXISTS keeps a usn_state_new that a stopped earlier run left behind, so
    // its rows are cleared here; otherwise the copy would add duplicates.
    db.execSQL("DELETE FROM usn_state_new;");
    migrateRows(db, toTable, oldVersion);
    // The drop must come before the rename, because renaming onto a name that already exists
    // fails.
    db.execSQL("DROP TABLE usn_state");
    db.execSQL("ALTER TABLE usn_state_new RENAME TO usn_state");
  }

  /**
   * Layouts 122 and 141 are identical, with every column INTEGER DEFAULT 0. Layouts 86 and 97 use
   * NOT NULL columns with no default, so every insert into them must give each column.
   */
  private static void createTable(SQLiteDatabase db, String tableName, int toVersion) throws SQLException {
    if (toVersion == 141) {
      String sql = "CREATE TABLE" + " IF NOT EXISTS " + tableName +
          " (" + "usn" + " INTEGER DEFAULT 0," +
          "business_usn" + " INTEGER DEFAULT 0," +
          "msg_max_event_id" + " INTEGER DEFAULT 0," +
          "initial_update_count" + " INTEGER DEFAULT 0," +
          "is_backfilling_business" + " INTEGER DEFAULT 0);";
      db.execSQL(sql);
    } else if (toVersion == 86) {
      String sql = "CREATE TABLE" + " IF NOT EXISTS " + tableName + " (" + "usn" + " INTEGER NOT NULL" +
          "," + "business_usn" + " INTEGER NOT NULL" + ");";
      db.execSQL(sql);
    } else if (toVersion == 97) {
      String sql = "CREATE TABLE" + " IF NOT EXISTS " + tableName + " (" + "usn" + " INTEGER NOT NULL" + "," +
          "business_usn" + " INTEGER NOT NULL" + "," + "msg_max_event_id" + " INTEGER NOT NULL" + ");";
      db.execSQL(sql);
    } else if (toVersion == 122) {
      String sql = "CREATE TABLE" + " IF NOT EXISTS " + tableName +
          " (" + "usn" + " INTEGER DEFAULT 0," +
          "business_usn" + " INTEGER DEFAULT 0," +
          "msg_max_event_id" + " INTEGER DEFAULT 0," +
          "initial_update_count" + " INTEGER DEFAULT 0," +
          "is_backfilling_business" + " INTEGER DEFAULT 0);";
      db.execSQL(sql);
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + toVersion);
    }
  }
}
