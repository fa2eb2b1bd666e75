/*
 * Creates or upgrades the outbound_message_attachments table. createTable accepts only versions 97
 * and 141, which build the same ten-column layout. upgrade builds a _new copy, empties it, drops
 * the old table and renames the copy into its place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessageAttachmentsTableUpgrade {

  private static void createTable(SQLiteDatabase db, String table, int version) throws SQLException {
    if (version == 141) {
      StringBuilder create = new StringBuilder();
      create.append("CREATE TABLE IF NOT EXISTS ")
          .append(table)
          .append(" (");
      create.append("id").append(" INTEGER PRIMARY KEY,");
      create.append("guid").append(" VARCHAR(36),");
      create.append("outbound_message_id").append(" INTEGER NOT NULL,");
      create.append("ordering").append(" INTEGER NOT NULL,");
      create.append("shard_id").append(" TEXT,");
      create.append("type").append(" INTEGER NOT NULL,");
      create.append("title").append(" TEXT,");
      create.append("snippet").append(" TEXT,");
      create.append("privilege").append(" INTEGER,");
      create.append("user_id").append(" INTEGER);");
      db.execSQL(create.toString());
    } else if (version == 97) {
      StringBuilder create = new StringBuilder();
      create.append("CREATE TABLE IF NOT EXISTS ")
          .append(table)
          .append(" (");
      create.append("id").append(" INTEGER PRIMARY KEY,");
      create.append("guid").append(" VARCHAR(36),");
      create.append("outbound_message_id").append(" INTEGER NOT NULL,");
      create.append("ordering").append(" INTEGER NOT NULL,");
      create.append("shard_id").append(" TEXT,");
      create.append("type").append(" INTEGER NOT NULL,");
      create.append("title").append(" TEXT,");
      create.append("snippet").append(" TEXT,");
      create.append("privilege").append(" INTEGER,");
      create.append("user_id").append(" INTEGER);");
      db.execSQL(create.toString());
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }
  }

  /**
   * Copies nothing, so upgrade ends with an empty table; the old rows go away when the old table
   * is dropped.
   */
  private static void migrateRows(SQLiteDatabase db, String table, int version) {
  }

  /**
   * The DELETE clears rows from a _new table left by an earlier run, which CREATE TABLE IF NOT
   * EXISTS would keep.
   */
  public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
    createTable(db, TABLE_NAME + "_new", version);
    db.execSQL("DELETE FROM " + TABLE_NAME + "_new" + ";");
    migrateRows(db, TABLE_NAME + "_new", version);
    db.execSQL("DROP TABLE " + TABLE_NAME);
    db.execSQL("ALTER TABLE " + TABLE_NAME + "_new" + " RENAME TO " + TABLE_NAME);
  }

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, TABLE_NAME, 141);
  }

  /**
   * Lets the caller choose the layout; any version other than 97 and 141 throws RuntimeException.
   */
  public static void createTable(SQLiteDatabase db, int version) throws SQLException {
    createTable(db, TABLE_NAME, version);
  }

  /**
   * Base name for every statement; upgrade appends _new for the temporary table.
   */
  private static final String TABLE_NAME = "outbound_message_attachments";
}
