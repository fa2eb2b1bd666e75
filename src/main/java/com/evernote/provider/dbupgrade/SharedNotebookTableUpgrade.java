/*
 * Creates and changes the shared_nb table, which pairs a notebook guid column with a user column
 * under a composite primary key and an index on the guid column. The layout depends on the
 * version. At 86 the columns are linked_notebook_guid and user_id, at 90 user_id becomes
 * user_row_id, and at 103 and 141 the guid column becomes notebook_guid. upgrade chooses per
 * version: create in place for 86, rebuild through shared_nb_new for 90 and 103, or delete the
 * current account's rows for 101. createTable throws for any version it has no layout for.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging.Logger2;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

public class SharedNotebookTableUpgrade {

  protected static final Logger2 LOGGER = Logger2.getLogger(SharedNotebookTableUpgrade.class);

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, "shared_nb", 141);
  }

  /**
   * Each layout's composite primary key allows a given guid and user pair only once. The index
   * covers the first key column so lookups by guid alone can use it.
   */
  private static void createTable(SQLiteDatabase db, String tableName, int oldDbVersion) throws SQLException {
    if (oldDbVersion == 141) {
      StringBuilder sql = new StringBuilder();
      sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
      sql.append("notebook_guid VARCHAR(36),");
      sql.append("user_row_id TEXT,PRIMARY KEY (");
      sql.append("notebook_guid,user_row_id));");
      db.execSQL(sql.toString());
      db.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_notebook_guid ON " + tableName
          + " (notebook_guid);");
    } else if (oldDbVersion == 86) {
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
          + " (linked_notebook_guid VARCHAR(36),user_id TEXT,PRIMARY KEY ("
          + "linked_notebook_guid,"
          + "user_id));");
      db.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_linked_notebook_guid ON " + tableName
          + " (linked_notebook_guid);");
    } else if (oldDbVersion == 90) {
      StringBuilder sql = new StringBuilder();
      sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
      sql.append("linked_notebook_guid VARCHAR(36),");
      sql.append("user_row_id TEXT,PRIMARY KEY (");
      sql.append("linked_notebook_guid,user_row_id));");
      db.execSQL(sql.toString());
      db.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_linked_notebook_guid ON " + tableName
          + " (linked_notebook_guid);");
    } else if (oldDbVersion == 103) {
      StringBuilder sql = new StringBuilder();
      sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
      sql.append("notebook_guid VARCHAR(36),");
      sql.append("user_row_id TEXT,PRIMARY KEY (");
      sql.append("notebook_guid,user_row_id));");
      db.execSQL(sql.toString());
      db.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_notebook_guid ON " + tableName
          + " (notebook_guid);");
    } else {
      throw new RuntimeException(
          "Please write the upgrade routine for version:" + oldDbVersion);
    }
  }

  private static void migrateRows(SQLiteDatabase db, String newTableName, int oldDbVersion) {
    switch (oldDbVersion) {
      case 103: {
        // SELECT * matches columns by position, not by name. The old table's first column fills
        // notebook_guid and its second fills user_row_id, so the old table must have exactly two
        // columns in that order.
        db.execSQL("INSERT INTO " + newTableName + " " + "SELECT  * FROM shared_nb");
        break;
      }
      case 90: {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(newTableName).append(" ");
        // Replaces each user_id with the rowid of the user_info row that has the same user_id. Row
        // (nb1, 42) becomes (nb1, 7) when user 42 sits at rowid 7. The INNER JOIN drops rows with
        // no user_info match and gives several rows when there are several matches.
        sql.append("SELECT snb.");
        sql.append("linked_notebook_guid");
        sql.append(", ui.rowid");
        sql.append(" FROM shared_nb snb");
        sql.append(" INNER JOIN user_info ui ON snb.");
        sql.append("user_id").append("=ui.");
        sql.append("user_id");
        db.execSQL(sql.toString());
        break;
      }
      default:
        throw new RuntimeException(
            "Please write the upgrade routine for version:" + oldDbVersion);
    }
  }

  public static void upgrade(SQLiteDatabase db, int oldDbVersion) throws SQLException {
    switch (oldDbVersion) {
      // For 86 the table is only created; nothing is copied or dropped.
      case 86:
        createTable(db, "shared_nb", oldDbVersion);
        break;
      case 90: {
        // create the new table
        createTable(db, "shared_nb_new", oldDbVersion);

        // clear the new table
        db.execSQL("DELETE FROM shared_nb_new;");

        // copy rows to new table
        migrateRows(db, "shared_nb_new", oldDbVersion);

        // delete old table
        db.execSQL("DROP TABLE shared_nb");

        // rename new table
        db.execSQL("ALTER TABLE shared_nb_new RENAME TO shared_nb");
        break;
      }
      case 101: {
        // For 101, removes the signed-in account's own entries: first its shared_nb rows by user
        // row id, then its user_info row by user id.
        BaseAccount accountInfo = AppComponents.accountManager().getAccount();
        LOGGER.debug(
            "accountInfo not null, removing rows from SharedNotebookTable with current user's rowId",
            null);
        long currentUserRowId = accountInfo.getSharingHelper().getUserRowId(db,
            accountInfo.getUserId());
        // A row id of -1 skips both deletes.
        if (currentUserRowId != -1) {
          db.delete("shared_nb",
              "user_row_id = ?",
              new String[]{String.valueOf(currentUserRowId)});
          db.delete("user_info",
              "user_id = ?",
              new String[]{String.valueOf(accountInfo.getUserId())});
        }
        break;
      }
      case 103: {
        // create the new table
        createTable(db, "shared_nb_new", oldDbVersion);

        // clear the new table
        db.execSQL("DELETE FROM shared_nb_new;");

        // copy rows to new table
        migrateRows(db, "shared_nb_new", oldDbVersion);

        // delete old table
        db.execSQL("DROP TABLE shared_nb");

        // rename new table
        db.execSQL("ALTER TABLE shared_nb_new RENAME TO shared_nb");
        break;
      }
    }
  }
}
