/*
 * Creates and rebuilds the shared_notes table, which holds a note guid, a user id, a recipient
 * identity and a privilege per row. Rows are keyed on note guid plus recipient identity, and the
 * table has an index on recipient_identity. Versions 141 and 97 build the same layout; any other
 * version throws. upgrade creates shared_notes_new, empties it, calls migrateRows, drops
 * shared_notes and renames the new table into its place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SharedNotesTableUpgrade {

  private static final String TABLE_NAME = "shared_notes";

  /**
   * New databases use the version 141 layout.
   */
  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, TABLE_NAME, 141);
  }

  /**
   * When createTable runs for shared_notes_new, it moves the recipient_identity index onto the new
   * table. The old table has no such index until it is dropped, and the rename carries the index
   * along with the table.
   */
  public static void upgrade(SQLiteDatabase db, int oldDbVersion) throws SQLException {
    // create the new table
    createTable(db, "shared_notes_new", oldDbVersion);

    // clear the new table
    db.execSQL("DELETE FROM shared_notes_new;");

    // copy rows to new table
    migrateRows(db, "shared_notes_new", oldDbVersion);

    // delete old table
    db.execSQL("DROP TABLE shared_notes");

    // rename new table
    db.execSQL("ALTER TABLE shared_notes_new RENAME TO shared_notes");
  }

  private static void migrateRows(SQLiteDatabase db, String newTableName, int oldDbVersion) {
  }

  /**
   * Builds shared_notes directly at the given version, with no rebuild or copy step.
   */
  public static void createTable(SQLiteDatabase db, int oldDbVersion) throws SQLException {
    createTable(db, TABLE_NAME, oldDbVersion);
  }

  private static void createTable(SQLiteDatabase db, String tableName, int oldDbVersion)
          throws SQLException {
    if (oldDbVersion == 141) {

      //Create table
      StringBuilder sql = new StringBuilder();
      sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
      sql.append("note_guid").append("  VARCHAR(36) NOT NULL,");
      sql.append("user_id").append(" INTEGER NOT NULL,");
      sql.append("recipient_identity").append(" INTEGER NOT NULL,");
      sql.append("privilege").append(" INTEGER NOT NULL,");
      // The composite key allows one row per note and recipient identity, so a second insert of
      // the same pair fails.
      sql.append("PRIMARY KEY (").append("note_guid").append(",");
      sql.append("recipient_identity").append("));");
      db.execSQL(sql.toString());

      //Create index
      StringBuilder idxSql = new StringBuilder();
      // SQLite index names are shared across the whole database. Dropping the index first means
      // the CREATE below always puts it on tableName, instead of being skipped because another
      // table still holds that name.
      idxSql.append("DROP INDEX IF EXISTS shared_notes_recipient_identity");
      db.execSQL(idxSql.toString());

      // Clears the builder so it can be reused for the CREATE INDEX statement.
      idxSql.setLength(0);
      idxSql.append("CREATE INDEX IF NOT EXISTS ").append("shared_notes_recipient_identity").append(" ON ");
      idxSql.append(tableName);
      idxSql.append(" (").append("recipient_identity").append(");");

      db.execSQL(idxSql.toString());
    } else if (oldDbVersion == 97) {

      //Create table
      StringBuilder sql = new StringBuilder();
      sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
      sql.append("note_guid").append("  VARCHAR(36) NOT NULL,");
      sql.append("user_id").append(" INTEGER NOT NULL,");
      sql.append("recipient_identity").append(" INTEGER NOT NULL,");
      sql.append("privilege").append(" INTEGER NOT NULL,");
      sql.append("PRIMARY KEY (").append("note_guid").append(",");
      sql.append("recipient_identity").append("));");
      db.execSQL(sql.toString());

      //Create index
      StringBuilder idxSql = new StringBuilder();
      idxSql.append("DROP INDEX IF EXISTS shared_notes_recipient_identity");
      db.execSQL(idxSql.toString());

      idxSql.setLength(0);
      idxSql.append("CREATE INDEX IF NOT EXISTS ").append("shared_notes_recipient_identity").append(" ON ");
      idxSql.append(tableName);
      idxSql.append(" (").append("recipient_identity").append(");");

      db.execSQL(idxSql.toString());
    } else {
      throw new RuntimeException(
              "Please write the upgrade routine for version:" + oldDbVersion);
    }
  }

}
