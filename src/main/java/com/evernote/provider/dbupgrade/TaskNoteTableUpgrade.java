/*
 * Creates the "task_note" link table, with one row per task and note pair. createTable without a
 * version and upgrade both run the same CREATE TABLE IF NOT EXISTS, so an existing table is left
 * unchanged and gains no columns.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging.Logger2;
public class TaskNoteTableUpgrade {
  static final Logger2 LOGGER = Logger2.getLogger(TaskNoteTableUpgrade.class);

  private static final int FIRST_CREATED_VERSION = 131;

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, "task_note", 141);
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    String tableName = "task_note";
    createTable(db, tableName, oldVersion);
  }

  /**
   * Any version from 131 up builds the same layout; 130 or lower throws before any SQL runs. The
   * composite primary key rejects a second row with the same task_guid and note_guid, and
   * note_state is 1 when no value is given.
   */
  public static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
      if (version < FIRST_CREATED_VERSION) {
        throw new RuntimeException("Please write the upgrade routine for version:" + version);
      }
      LOGGER.debug("Create task note table.",null);
      StringBuilder sb = new StringBuilder();
      sb.append("CREATE TABLE");
      sb.append(" IF NOT EXISTS ");
      sb.append(tableName);
      sb.append(" (");
      sb.append("task_guid").append(" VARCHAR (36) NOT NULL,");
      sb.append("note_guid").append(" VARCHAR (36) NOT NULL,");
      sb.append("note_share_id").append(" VARCHAR (36),");
      sb.append("note_title").append(" VARCHAR (255) NOT NULL,");
      sb.append("note_state").append(" INTEGER NOT NULL DEFAULT (1),");

      sb.append("PRIMARY KEY (");
      sb.append("task_guid").append(", ");
      sb.append("note_guid");
      sb.append("));");
      db.execSQL(sb.toString());
  }
}
