/*
 * Creates and rebuilds the search_definitions table. Both createTable branches, for 141 and 93,
 * build the same seven-column layout keyed on an autoincrement _id. upgrade acts only for version
 * 93. It builds search_definitions_new with the current layout, copies rows into it, drops the old
 * table and renames the new one.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging.Logger2;

public class SearchDefinitionsTableUpgrade {

  protected static final Logger2 LOGGER = Logger2.getLogger(SearchDefinitionsTableUpgrade.class);

  /**
   * Uses plain CREATE TABLE, so if search_definitions already exists, execSQL throws an
   * SQLException.
   */
  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, "search_definitions", 141);
  }

  private static void createTable(SQLiteDatabase db, String tableName, int oldDbVersion) {
    // Only versions 141 and 93 reach a CREATE statement.
    if (oldDbVersion == 141) {
      StringBuilder sql = new StringBuilder();

      sql.append("CREATE TABLE ").append(tableName).append(" (");
      sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
      sql.append("grammar TEXT NOT NULL,");
      sql.append("words TEXT,");
      sql.append("type INTEGER NOT NULL DEFAULT 0,");
      sql.append("linked_notebook_guid VARCHAR(36),");
      sql.append("usn INTEGER NOT NULL,");
      sql.append("is_business INTEGER NOT NULL DEFAULT 0);");

      db.execSQL(sql.toString());
    } else if (oldDbVersion == 93) {
      StringBuilder sql = new StringBuilder();

      sql.append("CREATE TABLE ").append(tableName).append(" (");
      sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
      sql.append("grammar TEXT NOT NULL,");
      sql.append("words TEXT,");
      sql.append("type INTEGER NOT NULL DEFAULT 0,");
      sql.append("linked_notebook_guid VARCHAR(36),");
      sql.append("usn INTEGER NOT NULL,");
      sql.append("is_business INTEGER NOT NULL DEFAULT 0);");

      db.execSQL(sql.toString());
    }
  }

  /**
   * The copy leaves out _id and is_business. Each row gets a fresh autoincrement id in select
   * order, and is_business is set to its default 0.
   */
  private static void migrateRows(SQLiteDatabase db, String newTableName, int oldDbVersion) {
    StringBuilder sql = new StringBuilder();
    switch (oldDbVersion) {
      case 93:
        sql.append("INSERT INTO ").append(newTableName);
        sql.append("(");
        sql.append("grammar, words, type, ");
        sql.append("linked_notebook_guid, usn").append(") SELECT ");
        sql.append("grammar, words, type, ");
        sql.append("linked_notebook_guid, usn").append(" FROM search_definitions");
        db.execSQL(sql.toString());
        break;
      default:
        throw new RuntimeException(
            "Please write the upgrade routine for version:" + oldDbVersion);
    }
  }

  public static void upgrade(SQLiteDatabase db, int oldDbVersion) throws SQLException {
    // Any version other than 93 leaves the table as it is.
    switch (oldDbVersion) {
      case 93:
        // create the new table
        createTable(db, "search_definitions_new", oldDbVersion);

        // clear the new table
        db.execSQL("DELETE FROM search_definitions_new;");

        // copy rows to new table
        migrateRows(db, "search_definitions_new", oldDbVersion);

        // delete old table
        db.execSQL("DROP TABLE search_definitions");

        // rename new table
        db.execSQL("ALTER TABLE search_definitions_new RENAME TO search_definitions");
        break;
    }
  }

}
