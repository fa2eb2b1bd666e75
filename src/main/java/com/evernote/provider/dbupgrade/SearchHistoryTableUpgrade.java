/*
 * Creates and rebuilds the search_history table, which holds query strings with an is_business
 * flag and an updated value. Versions 141 and 93 share one layout. For version 93, upgrade builds
 * search_history_new, copies query and updated from the old table, drops it and renames the new
 * one. Other versions are left unchanged.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging.Logger2;

public class SearchHistoryTableUpgrade {

  protected static final Logger2 LOGGER = Logger2.getLogger(SearchHistoryTableUpgrade.class);

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, "search_history", 141);
  }

  private static void createTable(SQLiteDatabase db, String tableName, int oldDbVersion) {
    // UNIQUE(query, is_business) ON CONFLICT REPLACE means an insert with an existing pair deletes
    // the older row instead of failing. Two inserts of "cats" with is_business 0 leave a single
    // row holding the later _id and updated.
    if (oldDbVersion == 141 || oldDbVersion == 93) {
      StringBuilder sql = new StringBuilder();

      sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
      sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
      sql.append("query TEXT NOT NULL,");
      sql.append("is_business INTEGER DEFAULT 0,");
      sql.append("updated INTEGER,UNIQUE (");
      sql.append("query,");
      sql.append("is_business").append(
          ") ON CONFLICT REPLACE);");

      db.execSQL(sql.toString());
    }
  }

  private static void migrateRows(SQLiteDatabase db, String newTableName, int oldDbVersion) {
    StringBuilder sql = new StringBuilder();
    switch (oldDbVersion) {
      // is_business is not copied, so every row gets 0. Under the REPLACE rule, old rows with the
      // same query collapse into the last one inserted, and _id values are renumbered.
      case 93:
        sql.append("INSERT INTO ").append(newTableName);
        sql.append("(");
        sql.append("query, updated").append(") SELECT ");
        sql.append("query, updated").append(" FROM search_history");
        db.execSQL(sql.toString());
        break;
      default:
        throw new RuntimeException(
            "Please write the upgrade routine for version:" + oldDbVersion);
    }
  }

  public static void upgrade(SQLiteDatabase db, int oldDbVersion) throws SQLException {
    // Versions other than 93 fall through with no change.
    switch (oldDbVersion) {
      case 93:
        // create the new table
        createTable(db, "search_history_new", oldDbVersion);

        // clear the new table
        db.execSQL("DELETE FROM search_history_new;");

        // copy rows to new table
        migrateRows(db, "search_history_new", oldDbVersion);

        // delete old table
        db.execSQL("DROP TABLE search_history");

        // rename new table
        db.execSQL("ALTER TABLE search_history_new RENAME TO search_history");
        break;
    }
  }

}
