/*
 * Creates the "user_profile" table of user details keyed by user_id. createTable uses the version
 * 141 layout, and the public overload takes an explicit version. upgrade builds user_profile_new,
 * swaps it in for user_profile and copies no rows, so the table is empty after an upgrade. Only
 * versions 97 and 141 are accepted; any other version throws.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UserProfileTableUpgrade {
  private static final String TABLE_NAME = "user_profile";

  public static void createTable(SQLiteDatabase db) throws SQLException {
    int toVersion = 141;
    String tableName = "user_profile";
    createTable(db, tableName, toVersion);
  }

  // Old rows are not carried over.
  private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
  }

  /**
   * An unsupported version throws in createTable before the drop, so user_profile is kept. A
   * supported version drops every stored profile.
   */
  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {

    String tableName = "user_profile_new";
    createTable(db, tableName, oldVersion);
    // Clears rows that a stopped earlier run may have left in user_profile_new, since IF NOT
    // EXISTS keeps an existing table.
    db.execSQL("DELETE FROM user_profile_new;");
    migrateRows(db, tableName, oldVersion);
    db.execSQL("DROP TABLE user_profile");
    db.execSQL("ALTER TABLE user_profile_new RENAME TO user_profile");
  }

  public static void createTable(SQLiteDatabase db, int version) throws SQLException {
    createTable(db, "user_profile", version);
  }

  /**
   * Versions 97 and 141 build the same columns. same_business is stored as TEXT, and user_id as
   * the rowid primary key.
   */
  private static void createTable(SQLiteDatabase db, String tableName, int toVersion) throws SQLException {
    switch (toVersion) {
      case 141: {
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
            "user_id" + " INTEGER PRIMARY KEY, " +
            "name" + " TEXT, " +
            "email" + " TEXT, " +
            "username" + " TEXT, " +
            "time_joined" + " INTEGER, " +
            "photo_last_updated" + " INTEGER, " +
            "photo_url" + " TEXT, " +
            "same_business" + " TEXT);";
        db.execSQL(sql);
      }
      break;
      case 97:
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
            "user_id" + " INTEGER PRIMARY KEY, " +
            "name" + " TEXT, " +
            "email" + " TEXT, " +
            "username" + " TEXT, " +
            "time_joined" + " INTEGER, " +
            "photo_last_updated" + " INTEGER, " +
            "photo_url" + " TEXT, " +
            "same_business" + " TEXT);";
        db.execSQL(sql);
        break;
      default:
        throw new RuntimeException("Please write the upgrade routine for version:" + toVersion);
    }
  }
}
