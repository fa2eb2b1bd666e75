/*
 * Creates and rebuilds the saved_searches table in an Android SQLite database. createTable picks
 * one of three column layouts by version number. Version 116 and later gets three 0-defaulted flag
 * columns, 114 and later gets is_business only, and lower versions get neither. upgrade runs a
 * fixed order: create saved_searches_new, empty it, copy rows, drop saved_searches, rename. The
 * old table is dropped only after the copy has succeeded. A version with no copy rule makes
 * migrateRows throw after saved_searches_new was created, and saved_searches is left untouched.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SavedSearchesTableUpgrade {

  /**
   * New databases use the layout for 141, which falls in the 116-and-later branch and so gets all
   * nine columns.
   */
  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, "saved_searches", 141);
  }

  private static void createTable(SQLiteDatabase db, String tableName, int oldDbVersion) {
    // Branches are checked newest first, so 141 lands here, 115 falls to the 114 branch, and 100
    // falls to the last branch.
    if (oldDbVersion >= 116) {
      StringBuilder sql = new StringBuilder();

      sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
      sql.append("guid VARCHAR(36) PRIMARY KEY,");
      sql.append("name VARCHAR(100) NOT NULL,");
      sql.append("query TEXT NOT NULL,");
      sql.append("format INTEGER NOT NULL,");
      sql.append("usn INTEGER NOT NULL,");
      sql.append("dirty INTEGER NOT NULL,");
      sql.append("is_business INTEGER NOT NULL DEFAULT 0,");
      sql.append("is_personal_linked_notebooks INTEGER NOT NULL DEFAULT 0,");
      sql.append("is_include_account INTEGER NOT NULL DEFAULT 0);");

      // With IF NOT EXISTS, a table that already exists keeps whatever layout it has, and no error
      // is raised.
      db.execSQL(sql.toString());
    } else if (oldDbVersion >= 114) {
      StringBuilder sql = new StringBuilder();

      sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
      sql.append("guid VARCHAR(36) PRIMARY KEY,");
      sql.append("name VARCHAR(100) NOT NULL,");
      sql.append("query TEXT NOT NULL,");
      sql.append("format INTEGER NOT NULL,");
      sql.append("usn INTEGER NOT NULL,");
      sql.append("dirty INTEGER NOT NULL,");
      sql.append("is_business INTEGER NOT NULL DEFAULT 0);");

      db.execSQL(sql.toString());
    } else {
      StringBuilder sql = new StringBuilder();

      sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
      sql.append("guid VARCHAR(36) PRIMARY KEY,");
      sql.append("name VARCHAR(100) NOT NULL,");
      sql.append("query TEXT NOT NULL,");
      sql.append("format INTEGER NOT NULL,");
      sql.append("usn INTEGER NOT NULL,");
      sql.append("dirty INTEGER NOT NULL);");

      db.execSQL(sql.toString());
    }
  }

  /**
   * Copies only the columns the old table is expected to hold; any newer column in the target
   * takes its DEFAULT 0. Rows are always read from saved_searches, whatever target name is passed.
   */
  private static void migrateRows(SQLiteDatabase db, String newTableName, int oldDbVersion) {
    StringBuilder sql = new StringBuilder();
    // For 114 the copy stops at dirty, so is_business becomes 0 in each row. For 116 is_business
    // is carried over and the other two flags become 0.
    switch (oldDbVersion) {
      case 114:
        sql.append("INSERT INTO ").append(newTableName);
        sql.append("(");
        sql.append("guid, name, query, ");
        sql.append("format, usn, dirty");
        sql.append(") SELECT ");
        sql.append("guid, name, query, ");
        sql.append("format, usn, dirty");
        sql.append(" FROM saved_searches");
        db.execSQL(sql.toString());
        break;
      case 116:
        sql.append("INSERT INTO ").append(newTableName);
        sql.append("(");
        sql.append("guid, name, query, ");
        sql.append("format, usn, dirty, ");
        sql.append("is_business").append(") SELECT ");
        sql.append("guid, name, query, ");
        sql.append("format, usn, dirty, ");
        sql.append("is_business").append(" FROM saved_searches");
        db.execSQL(sql.toString());
        break;
      default:
        throw new RuntimeException(
            "Please write the upgrade routine for version:" + oldDbVersion);
    }
  }

  /**
   * The DELETE clears any rows a saved_searches_new from an earlier run may still hold, because
   * createTable skips an existing table.
   */
  public static void upgrade(SQLiteDatabase db, int oldDbVersion) throws SQLException {
    // create the new table
    createTable(db, "saved_searches_new", oldDbVersion);

    // clear the new table
    db.execSQL("DELETE FROM saved_searches_new;");

    // copy rows to new table
    migrateRows(db, "saved_searches_new", oldDbVersion);

    // delete old table
    db.execSQL("DROP TABLE saved_searches");

    // rename new table
    db.execSQL("ALTER TABLE saved_searches_new RENAME TO saved_searches");
  }

}
