/*
 * Keeps the "user_info" table of user id, name and email, indexed on user_id. createTable builds
 * the version 141 layout. upgrade acts on two versions only. For 86 it creates user_info if it is
 * missing. For 90 it rebuilds the table through user_info_new, copies the rows, swaps the tables
 * and recreates the index. Any other version passed to upgrade does nothing.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UserInfoTableUpgrade {

  public static void createTable(SQLiteDatabase db) throws SQLException {
    int toVersion = 141;
    String tableName = "user_info";
    createTable(db,tableName,toVersion);
  }

  /**
   * The SELECT column order, user_id then name then email, must match the layout of user_info_new.
   * Any version other than 90 throws.
   */
  private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
    switch (oldVersion) {
      case 90:
        String v90Sql = "INSERT INTO " + tableName + " SELECT " +
            "user_id" + ", " +
            "name" + ", " +
            "email" + " FROM " +
            "user_info";
        db.execSQL(v90Sql);
        break;
      default:
        throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
    }
  }


  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    switch (oldVersion) {
      case 86: {
        String tableName = "user_info";
        // IF NOT EXISTS leaves an existing user_info unchanged. Layout 86 makes user_id an INTEGER
        // PRIMARY KEY, which SQLite treats as the rowid.
        createTable(db,tableName,oldVersion);
      }
      break;
      case 90: {
        String tableName = "user_info_new";
        createTable(db,tableName,oldVersion);
        // Clears rows that a stopped earlier run may have left in user_info_new, since IF NOT
        // EXISTS would keep that table.
        db.execSQL("DELETE FROM user_info_new;");
        migrateRows(db,tableName,oldVersion);
        db.execSQL("DROP TABLE user_info");
        db.execSQL("ALTER TABLE user_info_new RENAME TO user_info");
        // SQLite index names are unique across the schema. When user_info already has
        // user_info_user_id, the CREATE INDEX in createTable skips the new table, and dropping
        // user_info removes that index. So the index is built again here, on the renamed table.
        db.execSQL("CREATE INDEX IF NOT EXISTS user_info_user_id ON user_info (user_id);");
      }
      break;
    }
  }

  /**
   * Layouts 141 and 90 are identical. Layout 86 differs only in making user_id the primary key, so
   * 86 rejects duplicate ids and the others accept them.
   */
  private static void createTable(SQLiteDatabase db, String tableName, int toVersion) throws SQLException {
    switch (toVersion) {
      case 141:{
        String sql = "CREATE TABLE" + " IF NOT EXISTS " + tableName + " (" +
            "user_id" + " INTEGER," +
            "name" + " TEXT," +
            "email" + " TEXT" +
            ");";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tableName + " (" +
            "user_id" + ");";
        db.execSQL(sql);
      }
      break;
      case 86: {
        String sql = "CREATE TABLE" + " IF NOT EXISTS " + tableName + " (" +
            "user_id" + " INTEGER PRIMARY KEY," +
            "name" + " TEXT," +
            "email" + " TEXT" +
            ");";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tableName + " (" +
            "user_id" + ");";
        db.execSQL(sql);
      }
      break;
      case 90: {
        String sql = "CREATE TABLE" + " IF NOT EXISTS " + tableName + " (" +
            "user_id" + " INTEGER," +
            "name" + " TEXT," +
            "email" + " TEXT" +
            ");";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tableName + " (" +
            "user_id" + ");";
        db.execSQL(sql);
      }
      break;
      default:
        throw new RuntimeException("Please write the upgrade routine for version:" + toVersion);
    }
  }
}
