/*
 * Rebuilds the SQLite notebooks table for a given schema version. It creates a replacement table
 * named notebooks_new, copies every row across with values for the columns that version adds, and
 * swaps it in for the old table. createTable picks the column layout, and migrateRows fills it
 * with an INSERT ... SELECT whose value order must match that layout. addTriggers and
 * createIndices then reattach the sort-helper triggers and the name index to the renamed table.
 * upgrade runs these steps in that order, while the public createTable(db) builds the table
 * directly at version 141; unsupported versions throw RuntimeException.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds only static helpers; each method works on the database passed in and keeps no state
 * between calls.
 */
public class NotebooksTableUpgrade {

  /**
   * Issues one CREATE TABLE IF NOT EXISTS for the named table, using the column list of the given
   * schema version. The range checks come first, so every version from 130 up (141 included) gets
   * the layout ending in is_cooperation_space, and 123 to 129 get the one ending in
   * service_updated. Below 123 only the exact values 89, 96, 111, 112, 118 and 122 are accepted;
   * anything else, such as 100, throws before any SQL runs. Because of IF NOT EXISTS, an existing
   * table of that name is left unchanged.
   */
  private static void createTable(SQLiteDatabase db, String table, int version) throws SQLException {
    if (version >= 130) {
      StringBuilder create = new StringBuilder();
      create.append("CREATE TABLE IF NOT EXISTS ")
          .append(table)
          .append(" (");
      // Columns must stay in the order migrateRows relies on. Its INSERT ... SELECT gives no
      // column list, so values land by position, and adding or reordering a column here requires
      // the matching SELECT to change too.
      create.append("guid").append(" VARCHAR(36)").append(" PRIMARY KEY,");
      create.append("name").append(" VARCHAR(100),");
      create.append("usn").append(" INTEGER NOT NULL,");
      create.append("dirty").append(" INTEGER NOT NULL,");
      create.append("stack").append(" VARCHAR(100),");
      create.append("offline").append(" INTEGER NOT NULL,");
      create.append("published").append(" INTEGER NOT NULL,");
      create.append("published_uri").append(" TEXT,");
      create.append("published_description").append(" TEXT,");
      create.append("shared_notebook_ids").append(" TEXT,");
      create.append("note_count").append(" INTEGER DEFAULT 0,");
      create.append("nb_order").append(" INTEGER DEFAULT 0,");
      create.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
      create.append("size").append(" INTEGER NOT NULL DEFAULT 0,");
      create.append("downloaded").append(" INTEGER DEFAULT 0, ");
      create.append("name_string_group").append(" TEXT, ");
      create.append("name_num_val").append(" INTEGER DEFAULT 0, ");
      create.append("stack_string_group").append(" TEXT, ");
      create.append("stack_num_val").append(" INTEGER DEFAULT 0, ");
      create.append("service_created").append(" INTEGER DEFAULT 0, ");
      create.append("service_updated").append(" INTEGER DEFAULT 0,");
      // is_cooperation_space is the only column this layout adds over the 123+ one; migrateRows
      // fills it with 0 for version 130.
      create.append("is_cooperation_space").append(" INTEGER DEFAULT 0 );");
      db.execSQL(create.toString());
    } else if (version >= 123) {
      StringBuilder create = new StringBuilder();
      create.append("CREATE TABLE IF NOT EXISTS ")
          .append(table)
          .append(" (");
      create.append("guid").append(" VARCHAR(36)").append(" PRIMARY KEY,");
      create.append("name").append(" VARCHAR(100),");
      create.append("usn").append(" INTEGER NOT NULL,");
      create.append("dirty").append(" INTEGER NOT NULL,");
      create.append("stack").append(" VARCHAR(100),");
      create.append("offline").append(" INTEGER NOT NULL,");
      create.append("published").append(" INTEGER NOT NULL,");
      create.append("published_uri").append(" TEXT,");
      create.append("published_description").append(" TEXT,");
      create.append("shared_notebook_ids").append(" TEXT,");
      create.append("note_count").append(" INTEGER DEFAULT 0,");
      create.append("nb_order").append(" INTEGER DEFAULT 0,");
      create.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
      create.append("size").append(" INTEGER NOT NULL DEFAULT 0,");
      create.append("downloaded").append(" INTEGER DEFAULT 0, ");
      create.append("name_string_group").append(" TEXT, ");
      create.append("name_num_val").append(" INTEGER DEFAULT 0, ");
      create.append("stack_string_group").append(" TEXT, ");
      create.append("stack_num_val").append(" INTEGER DEFAULT 0, ");
      create.append("service_created").append(" INTEGER DEFAULT 0, ");
      create.append("service_updated").append(" INTEGER DEFAULT 0 );");
      db.execSQL(create.toString());
    } else if (version == 89) {
      StringBuilder create = new StringBuilder();
      create.append("CREATE TABLE IF NOT EXISTS ")
          .append(table)
          .append(" (");
      create.append("guid").append(" VARCHAR(36)").append(" PRIMARY KEY,");
      create.append("name").append(" VARCHAR(100),");
      create.append("usn").append(" INTEGER NOT NULL,");
      create.append("dirty").append(" INTEGER NOT NULL,");
      create.append("stack").append(" VARCHAR(100),");
      create.append("offline").append(" INTEGER NOT NULL,");
      create.append("published").append(" INTEGER NOT NULL,");
      create.append("published_uri").append(" TEXT,");
      create.append("published_description").append(" TEXT,");
      create.append("shared_notebook_ids").append(" TEXT,");
      create.append("note_count").append(" INTEGER DEFAULT 0,");
      create.append("nb_order").append(" INTEGER DEFAULT 0);");
      db.execSQL(create.toString());
    } else if (version == 96) {
      StringBuilder create = new StringBuilder();
      create.append("CREATE TABLE IF NOT EXISTS ")
          .append(table)
          .append(" (");
      create.append("guid").append(" VARCHAR(36)").append(" PRIMARY KEY,");
      create.append("name").append(" VARCHAR(100),");
      create.append("usn").append(" INTEGER NOT NULL,");
      create.append("dirty").append(" INTEGER NOT NULL,");
      create.append("stack").append(" VARCHAR(100),");
      create.append("offline").append(" INTEGER NOT NULL,");
      create.append("published").append(" INTEGER NOT NULL,");
      create.append("published_uri").append(" TEXT,");
      create.append("published_description").append(" TEXT,");
      create.append("shared_notebook_ids").append(" TEXT,");
      create.append("note_count").append(" INTEGER DEFAULT 0,");
      create.append("nb_order").append(" INTEGER DEFAULT 0,");
      create.append("deleted").append(" INTEGER NOT NULL DEFAULT 0);");
      db.execSQL(create.toString());
    } else if (version == 111) {
      StringBuilder create = new StringBuilder();
      create.append("CREATE TABLE IF NOT EXISTS ")
          .append(table)
          .append(" (");
      create.append("guid").append(" VARCHAR(36)").append(" PRIMARY KEY,");
      create.append("name").append(" VARCHAR(100),");
      create.append("usn").append(" INTEGER NOT NULL,");
      create.append("dirty").append(" INTEGER NOT NULL,");
      create.append("stack").append(" VARCHAR(100),");
      create.append("offline").append(" INTEGER NOT NULL,");
      create.append("published").append(" INTEGER NOT NULL,");
      create.append("published_uri").append(" TEXT,");
      create.append("published_description").append(" TEXT,");
      create.append("shared_notebook_ids").append(" TEXT,");
      create.append("note_count").append(" INTEGER DEFAULT 0,");
      create.append("nb_order").append(" INTEGER DEFAULT 0,");
      create.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
      create.append("size").append(" INTEGER NOT NULL DEFAULT 0  );");
      db.execSQL(create.toString());
    } else if (version == 112) {
      StringBuilder create = new StringBuilder();
      create.append("CREATE TABLE IF NOT EXISTS ")
          .append(table)
          .append(" (");
      create.append("guid").append(" VARCHAR(36)").append(" PRIMARY KEY,");
      create.append("name").append(" VARCHAR(100),");
      create.append("usn").append(" INTEGER NOT NULL,");
      create.append("dirty").append(" INTEGER NOT NULL,");
      create.append("stack").append(" VARCHAR(100),");
      create.append("offline").append(" INTEGER NOT NULL,");
      create.append("published").append(" INTEGER NOT NULL,");
      create.append("published_uri").append(" TEXT,");
      create.append("published_description").append(" TEXT,");
      create.append("shared_notebook_ids").append(" TEXT,");
      create.append("note_count").append(" INTEGER DEFAULT 0,");
      create.append("nb_order").append(" INTEGER DEFAULT 0,");
      create.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
      create.append("size").append(" INTEGER NOT NULL DEFAULT 0,");
      create.append("downloaded").append(" INTEGER DEFAULT 0  );");
      db.execSQL(create.toString());
    } else if (version == 118) {
      StringBuilder create = new StringBuilder();
      create.append("CREATE TABLE IF NOT EXISTS ")
          .append(table)
          .append(" (");
      create.append("guid").append(" VARCHAR(36)").append(" PRIMARY KEY,");
      create.append("name").append(" VARCHAR(100),");
      create.append("usn").append(" INTEGER NOT NULL,");
      create.append("dirty").append(" INTEGER NOT NULL,");
      create.append("stack").append(" VARCHAR(100),");
      create.append("offline").append(" INTEGER NOT NULL,");
      create.append("published").append(" INTEGER NOT NULL,");
      create.append("published_uri").append(" TEXT,");
      create.append("published_description").append(" TEXT,");
      create.append("shared_notebook_ids").append(" TEXT,");
      create.append("note_count").append(" INTEGER DEFAULT 0,");
      create.append("nb_order").append(" INTEGER DEFAULT 0,");
      create.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
      create.append("size").append(" INTEGER NOT NULL DEFAULT 0,");
      create.append("downloaded").append(" INTEGER DEFAULT 0, ");
      create.append("name_string_group").append(" TEXT, ");
      create.append("name_num_val").append(" INTEGER DEFAULT 0,");
      create.append("stack_string_group").append(" TEXT, ");
      create.append("stack_num_val").append(" INTEGER DEFAULT 0 );");
      db.execSQL(create.toString());
    } else if (version == 122) {
      StringBuilder create = new StringBuilder();
      create.append("CREATE TABLE IF NOT EXISTS ")
          .append(table)
          .append(" (");
      create.append("guid").append(" VARCHAR(36)").append(" PRIMARY KEY,");
      create.append("name").append(" VARCHAR(100),");
      create.append("usn").append(" INTEGER NOT NULL,");
      create.append("dirty").append(" INTEGER NOT NULL,");
      create.append("stack").append(" VARCHAR(100),");
      create.append("offline").append(" INTEGER NOT NULL,");
      create.append("published").append(" INTEGER NOT NULL,");
      create.append("published_uri").append(" TEXT,");
      create.append("published_description").append(" TEXT,");
      create.append("shared_notebook_ids").append(" TEXT,");
      create.append("note_count").append(" INTEGER DEFAULT 0,");
      create.append("nb_order").append(" INTEGER DEFAULT 0,");
      create.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
      create.append("size").append(" INTEGER NOT NULL DEFAULT 0,");
      create.append("downloaded").append(" INTEGER DEFAULT 0, ");
      create.append("name_string_group").append(" TEXT, ");
      create.append("name_num_val").append(" INTEGER DEFAULT 0, ");
      create.append("stack_string_group").append(" TEXT, ");
      create.append("stack_num_val").append(" INTEGER DEFAULT 0, ");
      create.append("service_created").append(" INTEGER DEFAULT 0, ");
      create.append("service_updated").append(" INTEGER DEFAULT 0 );");
      db.execSQL(create.toString());
    } else {
      // Reached for any version not matched above, so an unlisted target fails before any table is
      // created.
      throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }
  }

  /**
   * For versions 118 and up, installs two triggers that keep name_string_group, name_num_val,
   * stack_string_group and stack_num_val in step with name and stack. Below 118 it does nothing,
   * because those columns do not exist. Each trigger is dropped first because CREATE TRIGGER here
   * has no IF NOT EXISTS and would fail if the name were taken. The bodies target the table
   * literally named notebooks, so this must run after the rename.
   */
  private static void addTriggers(SQLiteDatabase db, int version) {
    if (version >= 118) {
      db.execSQL("DROP TRIGGER IF EXISTS notebooks_insert_name_string_group");
      // Each statement finds the row by guid. A group column is first looked up in
      // string_grouping_lookup by its first character, and the UPPER fallback then touches only
      // rows the lookup left NULL, so the two must stay in this order. The *1 products use
      // SQLite's text-to-number conversion: a name of '12 Projects' gives 12, while 'Work' gives
      // 0.
      db.execSQL("CREATE TRIGGER notebooks_insert_name_string_group AFTER INSERT ON notebooks FOR EACH ROW " +
          "BEGIN  " +
          "UPDATE notebooks SET name_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET name_string_group=UPPER(substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid AND name_string_group IS NULL; " +
          "UPDATE notebooks SET name_num_val=NEW.name * 1 WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET stack_num_val=NEW.stack * 1 WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET stack_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET stack_string_group=UPPER(substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid AND stack_string_group IS NULL; " +
          "END;");
      db.execSQL("DROP TRIGGER IF EXISTS notebooks_update_name_string_group");
      // Fires only when an UPDATE names the name column, yet recomputes the stack columns as well;
      // an update that changes only stack does not fire it. Its own statements set only derived
      // columns, not name, so they do not fire this trigger again.
      db.execSQL("CREATE TRIGGER notebooks_update_name_string_group AFTER UPDATE OF name ON notebooks FOR EACH ROW " +
          "BEGIN  UPDATE notebooks SET name_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET name_string_group=UPPER(substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid AND name_string_group IS NULL; " +
          "UPDATE notebooks SET name_num_val=NEW.name * 1 WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET stack_num_val=NEW.stack * 1 WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET stack_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET stack_string_group=UPPER(substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid AND stack_string_group IS NULL;" +
          " END;");

    }
  }

  /**
   * Creates the sorting index for versions 118 and up, where the grouping columns exist. It sorts
   * by group character, then numeric value, then name under the LOCALIZED and UNICODE collations.
   * Dropping first makes the index be rebuilt with this definition, since CREATE INDEX IF NOT
   * EXISTS alone would keep an older index of that name.
   */
  private static void createIndices(SQLiteDatabase db, int version) {
    if (version >= 118) {
      db.execSQL("DROP INDEX IF EXISTS notebooks_name");
      db.execSQL(
          "CREATE INDEX IF NOT EXISTS notebooks_name ON notebooks (name_string_group COLLATE LOCALIZED ASC," +
              " name_num_val ASC," +
              " name COLLATE LOCALIZED ASC, " +
              "name COLLATE UNICODE ASC);");
    }

  }

  /**
   * Copies every row of notebooks into the given table for one exact target version. It names the
   * old columns in the new table's order and supplies a constant or computed value for each column
   * that version adds. Only 89, 96, 111, 112, 118, 122 and 130 are handled. Any other value throws
   * RuntimeException, including 123 to 129 and 141, which createTable accepts; by then upgrade has
   * already created the new table.
   */
  private static void migrateRows(SQLiteDatabase db, String table, int version) {
    if (version == 89) {
      // note_count comes from a correlated subquery that counts notes rows with a matching
      // notebook_guid and is_active=1, so a notebook with no active notes gets 0. nb_order starts
      // at 0.
      StringBuilder insert = new StringBuilder()
          .append("INSERT INTO ")
          .append(table)
          .append(" SELECT ")
          .append("guid").append(", ")
          .append("name").append(", ").append("usn").append(" , ")
          .append("dirty").append(", ").append("stack")
          .append(", ")
          .append("offline").append(", ").append("published").append(", ")
          .append("published_uri")
          .append(", ").append("published_description").append(", ")
          .append("shared_notebook_ids")
          .append(", (SELECT COUNT(*) FROM ")
          .append("notes").append(" WHERE ")
          .append("notes").append(".").append("notebook_guid").append("=")
          .append("notebooks").append(".").append("guid").append(" AND ")
          .append("notes").append(".").append("is_active").append("=1)  AS ")
          .append("note_count").append(",0 AS ").append("nb_order").append(" FROM ");
      db.execSQL(insert.append("notebooks").toString());
    } else if (version == 96) {
      // note_count is recounted from notes again, while nb_order is now copied from the old table
      // and deleted is added as 0.
      StringBuilder insert = new StringBuilder()
          .append("INSERT INTO ")
          .append(table)
          .append(" SELECT ")
          .append("guid").append(", ")
          .append("name").append(", ").append("usn").append(" , ")
          .append("dirty").append(", ").append("stack")
          .append(", ")
          .append("offline").append(", ").append("published").append(", ")
          .append("published_uri")
          .append(", ").append("published_description").append(", ")
          .append("shared_notebook_ids")
          .append(", (SELECT COUNT(*) FROM ")
          .append("notes").append(" WHERE ")
          .append("notes").append(".").append("notebook_guid").append("=")
          .append("notebooks").append(".").append("guid").append(" AND ")
          .append("notes").append(".").append("is_active").append("=1)  AS ");
      db.execSQL(insert.append("note_count").append(",")
          .append("nb_order").append(", 0 AS ")
          .append("deleted").append(" FROM ").append("notebooks").toString());
    } else if (version == 111) {
      // From this version on, note_count is copied rather than counted; size is added as 0.
      StringBuilder insert = new StringBuilder()
          .append("INSERT INTO ")
          .append(table)
          .append(" SELECT ")
          .append("guid").append(", ")
          .append("name").append(", ").append("usn").append(" , ")
          .append("dirty").append(", ").append("stack")
          .append(", ")
          .append("offline").append(", ").append("published").append(", ")
          .append("published_uri")
          .append(", ").append("published_description").append(", ")
          .append("shared_notebook_ids")
          .append(", ").append("note_count").append(", ");
      db.execSQL(insert.append("nb_order").append(", ")
          .append("deleted").append(", 0 AS ")
          .append("size").append(" FROM ").append("notebooks").toString());
    } else if (version == 112) {
      // Copies all existing columns and adds downloaded as 0.
      StringBuilder insert = new StringBuilder()
          .append("INSERT INTO ")
          .append(table)
          .append(" SELECT ")
          .append("guid").append(", ")
          .append("name").append(", ").append("usn").append(" , ")
          .append("dirty").append(", ").append("stack")
          .append(", ")
          .append("offline").append(", ").append("published").append(", ")
          .append("published_uri")
          .append(", ").append("published_description").append(", ")
          .append("shared_notebook_ids")
          .append(", ").append("note_count").append(", ").append("nb_order").append(", ")
          .append("deleted").append(", ")
          .append("size").append(", 0 AS ").append("downloaded").append(" FROM ");
      db.execSQL(insert.append("notebooks").toString());
    } else if (version == 118) {
      // The four grouping columns are inserted as NULL or 0 and filled by the UPDATE statements
      // below, because the triggers that maintain them are only created after the rename.
      StringBuilder insert = new StringBuilder()
          .append("INSERT INTO ")
          .append(table)
          .append(" SELECT ")
          .append("guid").append(", ")
          .append("name").append(", ").append("usn").append(" , ")
          .append("dirty").append(", ").append("stack")
          .append(", ")
          .append("offline").append(", ").append("published").append(", ")
          .append("published_uri")
          .append(", ").append("published_description").append(", ")
          .append("shared_notebook_ids")
          .append(", ").append("note_count").append(", ").append("nb_order").append(", ")
          .append("deleted").append(", ")
          .append("size").append(", ").append("downloaded")
          .append(",  NULL AS ").append("name_string_group")
          .append(",  0 AS ").append("name_num_val")
          .append(",  NULL AS ").append("stack_string_group")
          .append(",  0 AS ").append("stack_num_val")
          .append(" FROM ");
      db.execSQL(insert.append("notebooks").toString());
      // Looks up each row's group by the first character of name; a character missing from
      // string_grouping_lookup makes the subquery yield NULL.
      db.execSQL(new StringBuilder()
          .append("UPDATE ")
          .append(table)
          .append(" SET ")
          .append("name_string_group")
          .append("=")
          .append(" ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(name, 1, 1) )")
          .toString()
      );
      // Must run after the lookup so it fills only rows still NULL, using the upper-cased first
      // character. A NULL name leaves the group NULL.
      db.execSQL(new StringBuilder()
          .append("UPDATE ")
          .append(table)
          .append(" SET ")
          .append("name_string_group")
          .append("=UPPER(substr(").append("name").append(", 1, 1)) WHERE ").append("name_string_group")
          .append(" IS NULL ").toString()
      );
      // A name of '7 Recipes' gives 7; a name without a leading number gives 0.
      db.execSQL(new StringBuilder()
          .append(" UPDATE ")
          .append(table)
          .append(" SET ")
          .append("name_num_val").append("=").append("name").append(" * 1")
          .toString()
      );
      // Repeats the same lookup, fallback and numeric steps for the stack column.
      db.execSQL(new StringBuilder()
          .append("UPDATE ")
          .append(table)
          .append(" SET ")
          .append("stack_string_group")
          .append("=")
          .append(" ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(stack, 1, 1) )")
          .toString()
      );
      db.execSQL(new StringBuilder()
          .append("UPDATE ")
          .append(table)
          .append(" SET ")
          .append("stack_string_group")
          .append("=UPPER(substr(").append("stack").append(", 1, 1)) WHERE ").append("stack_string_group")
          .append(" IS NULL ")
          .toString()
      );
      db.execSQL(new StringBuilder()
          .append(" UPDATE ")
          .append(table)
          .append(" SET ")
          .append("stack_num_val").append("=").append("stack").append(" * 1")
          .toString()
      );
    } else if (version == 122) {
      // Copies all earlier columns and adds service_created and service_updated as 0.
      StringBuilder insert = new StringBuilder()
          .append("INSERT INTO ")
          .append(table)
          .append(" SELECT ")
          .append("guid").append(", ")
          .append("name").append(", ").append("usn").append(" , ")
          .append("dirty").append(", ").append("stack")
          .append(", ")
          .append("offline").append(", ").append("published").append(", ")
          .append("published_uri")
          .append(", ").append("published_description").append(", ")
          .append("shared_notebook_ids")
          .append(", ").append("note_count").append(", ").append("nb_order").append(", ")
          .append("deleted").append(", ")
          .append("size").append(", ").append("downloaded")
          .append(", ").append("name_string_group")
          .append(", ").append("name_num_val")
          .append(", ").append("stack_string_group")
          .append(", ").append("stack_num_val")
          .append(", ")
          .append("0 AS ").append("service_created")
          .append(", ").append("0 AS ").append("service_updated")
          .append(" FROM ");
      db.execSQL(insert.append("notebooks").toString());
    } else if (version == 130) {
      // Copies all 21 existing columns and appends 0 as is_cooperation_space, matching the 130+
      // layout.
      StringBuilder insert = new StringBuilder()
          .append("INSERT INTO ")
          .append(table)
          .append(" SELECT ")
          .append("guid").append(", ")
          .append("name").append(", ").append("usn").append(" , ")
          .append("dirty").append(", ").append("stack")
          .append(", ")
          .append("offline").append(", ").append("published").append(", ")
          .append("published_uri")
          .append(", ").append("published_description").append(", ")
          .append("shared_notebook_ids")
          .append(", ").append("note_count").append(", ").append("nb_order").append(", ")
          .append("deleted").append(", ")
          .append("size").append(", ").append("downloaded")
          .append(", ").append("name_string_group")
          .append(", ").append("name_num_val")
          .append(", ").append("stack_string_group")
          .append(", ").append("stack_num_val")
          .append(", ")
          .append("service_created")
          .append(", ").append("service_updated")
          .append(", ").append(0).append(" AS ").append("is_cooperation_space")
          .append(" FROM ");
      db.execSQL(insert.append("notebooks").toString());
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }
  }

  /**
   * Creates notebooks_new for the target version, empties it, copies the rows, drops notebooks and
   * renames the new table into its place, then recreates the triggers and index. The DELETE guards
   * against a notebooks_new left by an earlier run, since CREATE TABLE IF NOT EXISTS would reuse
   * it and leftover rows would collide on the guid primary key. Triggers and index come last
   * because dropping notebooks removes those attached to it, and the triggers refer to the table
   * by the name notebooks.
   */
  public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
    createTable(db, "notebooks_new", version);
    db.execSQL("DELETE FROM notebooks_new;");
    migrateRows(db, "notebooks_new", version);
    db.execSQL("DROP TABLE notebooks");
    db.execSQL("ALTER TABLE notebooks_new RENAME TO notebooks");
    addTriggers(db, version);
    createIndices(db, version);
  }

  /**
   * Builds the current table directly, with its triggers and index; version 141 falls into the
   * 130+ layout. No rows are copied, and an existing notebooks table is left as it is.
   */
  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, "notebooks", 141);
    addTriggers(db, 141);
    createIndices(db, 141);
  }
}
