/*
 * Builds the SQLite schema of the linked_notes table and moves its rows from one schema version to
 * the next. A new database goes through createTable(db), which creates the newest layout and its
 * triggers and indices. upgrade(db, version) instead builds linked_notes_new in that version's
 * layout with the three-argument createTable, copies every row into it with migrateRows, drops the
 * old table, renames the copy into its place and finishes with addTriggers and createIndices. Each
 * migration reads every carried-over column from linked_notes, so the existing table must already
 * have them. From version 118 on, triggers keep string_group and title_num_val in step with title.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging.Logger2;

/**
 * Creates and upgrades the linked notes table.
 */
public final class LinkedNotesTableUpgrade {

    /**
     * Used in this class only to log how long the version 118 backfill in migrateRows takes.
     */
    static final Logger2 LOGGER = Logger2.getLogger(LinkedNotesTableUpgrade.class);

    /**
     * Installs the triggers that belong to schema version `version` on the table named
     * linked_notes, so it must run after that table exists under its final name: upgrade calls it
     * right after the rename, and createTable(db) calls it right after creating the table. Each
     * trigger is dropped and recreated, which makes the call repeatable and replaces older trigger
     * bodies. Versions below 118 get no triggers at all. Versions 118 to 125 get the two string
     * group triggers and the upload state trigger. Versions 126 and above also get the was_moved
     * reset.
     */
    public static void addTriggers(final SQLiteDatabase db, final int version) {
        // The was_moved column first appears in the 126 layout, so the trigger that reads
        // NEW.was_moved is only created for 126 and above.
        if (version >= 126) {
            // The CREATE TRIGGER below has no IF NOT EXISTS, so any trigger of this name is
            // dropped first; otherwise a second call would fail because the name is already taken.
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_was_moved");
            // After any update that leaves a row with dirty=0 and was_moved=1, the row's was_moved
            // is set back to 0. Example: a row holding was_moved=1 and dirty=1 is updated to
            // dirty=0, the WHEN clause now holds, and was_moved becomes 0. The WHERE matches on
            // guid alone, so every row with that guid is reset whatever its linked_notebook_guid.
            db.execSQL("CREATE TRIGGER linked_notes_update_was_moved AFTER UPDATE ON linked_notes WHEN NEW.dirty"
                    + "=0 AND NEW.was_moved"
                    + "=1 BEGIN UPDATE linked_notes SET was_moved=0 WHERE guid"
                    + "=NEW.guid; END;");
        }

        // Both string group triggers and the upload state trigger need columns from the 118
        // layout. The shared body runs three statements in order for the affected row, matched by
        // guid. First it looks up the group for the title's first character in
        // string_grouping_lookup. Next it falls back to that character upper-cased where the
        // lookup left NULL. Last it stores title * 1 in title_num_val. Example: a title of "42
        // ideas" gives title_num_val 42, because SQLite converts the numeric prefix of text in
        // arithmetic; a title with no numeric prefix gives 0.
        if (version >= 118) {
            // Trigger statement to update string grouping columns
            String stringGroupTriggerStatement = String.format(
                    " UPDATE %s SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid; UPDATE %s SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid AND string_group IS NULL; UPDATE %s SET title_num_val=NEW.title * 1 WHERE %s.guid = NEW.guid;",
                    "linked_notes",
                    "linked_notes",
                    "linked_notes",
                    "linked_notes",
                    "linked_notes",
                    "linked_notes");

            // Dropping before creating lets addTriggers run again on a database that already has
            // these triggers, which is the case when createTable(db) meets an existing table.
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_insert_string_group");
            // Fires once per inserted row, after the insert, so NEW.title and NEW.guid are the
            // stored values and the follow-up UPDATEs can find the row. The lookup statement must
            // run before the uppercase fallback: it writes NULL wherever string_grouping_lookup
            // has no match, so in the other order it would wipe out the fallback value.
            db.execSQL("CREATE TRIGGER linked_notes_insert_string_group AFTER INSERT ON linked_notes FOR EACH ROW BEGIN " + stringGroupTriggerStatement + " END;");

            // Will update string grouping column when title field changes
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_string_group");
            // Fires only for UPDATE statements that name title in their SET clause, and reruns the
            // same three statements so that string_group and title_num_val follow the new title.
            // Its own UPDATEs set only string_group and title_num_val and never name title, so
            // they do not fire this trigger again.
            db.execSQL(new StringBuilder()
                    .append("CREATE TRIGGER ").append("linked_notes_update_string_group")
                    .append(" AFTER UPDATE OF ").append("title")
                    .append(" ON ").append("linked_notes")
                    .append(" FOR EACH ROW BEGIN ")
                    .append(stringGroupTriggerStatement)
                    .append(" END;")
                    .toString());

            // Flags notes that are edited while they are being uploaded
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_upload_state");
            // With no BEFORE or AFTER given, SQLite treats this as a BEFORE trigger. It fires for
            // any UPDATE that names dirty in its SET clause, even when the value does not change.
            // It acts only when the new value is 1 and note_upload_state holds a row for the
            // note's guid. Example: while an upload row exists for note X, an edit that sets
            // dirty=1 on X marks that row edited_during_upload=1, and setting dirty=0 leaves it
            // untouched.
            db.execSQL("CREATE TRIGGER linked_notes_update_upload_state UPDATE OF dirty ON linked_notes"
                    + " FOR EACH ROW WHEN NEW.dirty"
                    + "=1 AND EXISTS (SELECT s.note_guid"
                    + " FROM note_upload_state s WHERE s.note_guid"
                    + "=OLD.guid"
                    + ") BEGIN UPDATE note_upload_state SET edited_during_upload=1 WHERE note_guid"
                    + "=OLD.guid; END;");
        } else if (version >= 118) {
            // Trigger statement to update string grouping columns
            String stringGroupTriggerStatement = String.format(
                    " UPDATE %s SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid; UPDATE %s SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid AND string_group IS NULL; UPDATE %s SET title_num_val=NEW.title * 1 WHERE %s.guid = NEW.guid;",
                    "linked_notes",
                    "linked_notes",
                    "linked_notes",
                    "linked_notes",
                    "linked_notes",
                    "linked_notes");

            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_insert_string_group");
            db.execSQL("CREATE TRIGGER linked_notes_insert_string_group AFTER INSERT ON linked_notes FOR EACH ROW BEGIN " + stringGroupTriggerStatement + " END;");

            // Will update string grouping column when title field changes
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_string_group");
            db.execSQL(new StringBuilder()
                    .append("CREATE TRIGGER ").append("linked_notes_update_string_group")
                    .append(" AFTER UPDATE OF ").append("title")
                    .append(" ON ").append("linked_notes")
                    .append(" FOR EACH ROW BEGIN ")
                    .append(stringGroupTriggerStatement)
                    .append(" END;")
                    .toString());
        }
    }

    /**
     * Builds the indices of the 118 and later layouts on the table named linked_notes. Versions
     * below 118 get nothing here, because the three-argument createTable already built their
     * indices on the new table. Every index is dropped before it is created because CREATE INDEX
     * IF NOT EXISTS only checks the name. Without the drop, an older index of the same name with
     * other columns would stay, for example linked_notes_updated, which version 104 builds on
     * updated alone.
     */
    private static void createIndices(SQLiteDatabase db, int version) {
        // Everything below refers to columns or indices of the 118 layout, so for an older version
        // the method returns without running any SQL.
        if (version >= 118) {
            // The 86 to 104 layouts index city, state and country; no layout from 118 on has these
            // indices, so they are removed wherever they are still present.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_city");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_state");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_country");
            // Dropped and then recreated like every other index here, so that an index of this
            // name left by an older layout cannot turn the CREATE into a no-op.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_linked_notebook_guid");
            // Serves lookups by linked notebook. Every layout from 85 on has this index. It is
            // rebuilt here because the 118 and later branches of the three-argument createTable
            // create no indices.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid"
                    + " ON linked_notes"
                    + " (linked_notebook_guid);");

            // Index for sorting by title
            db.execSQL("DROP INDEX IF EXISTS linked_notes_title");
            // Leading is_active lets a query limited to one is_active value read rows ordered by
            // group under the LOCALIZED collator, then under UNICODE, then by numeric title value,
            // then by title. LOCALIZED and UNICODE are collators that Android registers on its
            // SQLite connections. The index needs string_group and title_num_val, which first
            // exist in the 118 layout.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_title"
                    + " ON linked_notes"
                    + " (is_active"
                    + ",string_group COLLATE LOCALIZED ASC"
                    + ", string_group COLLATE UNICODE ASC"
                    + ", title_num_val ASC"
                    + ", title COLLATE LOCALIZED ASC"
                    + ");");

            // Index for sorting by title within a notebook
            db.execSQL("DROP INDEX IF EXISTS linked_notes_title_nb_guid");
            // Same ordering as linked_notes_title but with notebook_guid first, so a query fixed
            // to one notebook and one is_active value can use it for the same sort.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_title_nb_guid"
                    + " ON linked_notes"
                    + " (notebook_guid"
                    + ",is_active"
                    + ",string_group COLLATE LOCALIZED ASC"
                    + ", string_group COLLATE UNICODE ASC"
                    + ", title_num_val COLLATE LOCALIZED ASC"
                    + ",title COLLATE LOCALIZED ASC"
                    + ");");

            // Dropped and rebuilt like the rest; it indexes content_class alone, just as every
            // earlier layout does.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class"
                    + " ON linked_notes"
                    + " (content_class"
                    + ");");

            // Indices for sorting by modified and created dates
            db.execSQL("DROP INDEX IF EXISTS linked_notes_updated");
            // In 104 this index covered updated alone. From 118 on it leads with is_active and
            // note_restrictions, so a query fixed on both can read rows in descending updated
            // order. The drop just above is what replaces the old single-column definition.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_updated"
                    + " ON linked_notes"
                    + " (is_active"
                    + ",note_restrictions"
                    + ",updated DESC"
                    + ");");

            // Same drop-then-create treatment for the created index, which in 104 covered created
            // alone.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_created");
            // Mirrors linked_notes_updated with created in place of updated, also in descending
            // order.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_created"
                    + " ON linked_notes"
                    + " (is_active"
                    + ",note_restrictions"
                    + ",created DESC"
                    + ");");
        }
    }

    /** Creates the linked notes table at the latest version, with its triggers and indices. */
    public static void createTable(final SQLiteDatabase db) throws SQLException {
        // Create the table with the latest version
        createTable(db, "linked_notes", 141);
        // Triggers and indices take the same version as the table, so they only reference columns
        // it has. 141 passes both the 118 and the 126 thresholds, so all four triggers and every
        // index in createIndices are created. If the table already exists, CREATE TABLE IF NOT
        // EXISTS leaves it as it is, but these two calls still drop and rebuild its triggers and
        // indices.
        addTriggers(db, 141);
        // Must come after the table exists, since each CREATE INDEX in createIndices names
        // linked_notes.
        createIndices(db, 141);
    }

    /**
     * Copies every row of the existing linked_notes into tableName, which must already exist in
     * the layout of version. Each branch uses INSERT INTO ... SELECT without a column list, so
     * values are matched by position. The SELECT therefore names the columns in the exact order
     * the three-argument createTable declares them for that version, and supplies a literal for
     * each column that version adds. Only versions 85, 86, 88, 97, 104, 118, 126 and 134 are
     * handled; any other value throws before any SQL runs.
     */
    private static void migrateRows(final SQLiteDatabase db,
                                    final String tableName,
                                    final int version) {
        // Version 85 adds state_mask at the end of the layout; existing rows get 0, the same value
        // as its column default.
        if (version == 85) {
            // Reads 33 columns from linked_notes and appends the literal, which gives the 34
            // columns of the 85 layout in their declared order.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(", ")
                    .append("notebook_guid").append(", ")
                    .append("title").append(", ")
                    .append("content_length").append(", ")
                    .append("content_hash").append(", ")
                    .append("created").append(", ")
                    .append("updated").append(", ")
                    .append("deleted").append(", ")
                    .append("is_active").append(", ")
                    .append("usn").append(", ")
                    .append("cached").append(", ")
                    .append("dirty").append(", ")
                    .append("city").append(", ")
                    .append("state").append(", ")
                    .append("country").append(", ")
                    .append("subject_date").append(", ")
                    .append("latitude").append(", ")
                    .append("longitude").append(", ")
                    .append("altitude").append(", ")
                    .append("author").append(", ")
                    .append("source").append(", ")
                    .append("source_url").append(", ")
                    .append("source_app").append(", ")
                    .append("task_date").append(", ")
                    .append("task_complete_date").append(", ")
                    .append("task_due_date").append(", ")
                    .append("place_name").append(", ")
                    .append("content_class").append(", ")
                    .append("note_share_date").append(", ")
                    .append("note_share_key").append(", ")
                    .append("linked_notebook_guid").append(", ")
                    .append("creator_id").append(", ")
                    .append("last_editor_id").append(", 0 AS ")
                    .append("state_mask")
                    .append(" FROM ").append("linked_notes")
                    .toString());
        } else if (version == 86) {
            // Version 86 adds conflict_guid, which is declared between last_editor_id and
            // state_mask, so the NULL literal sits in that same slot rather than at the end. If it
            // were appended last, each row's state_mask would land in conflict_guid, and SQLite
            // would raise no error because the column count would still match.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(", ")
                    .append("notebook_guid").append(", ")
                    .append("title").append(", ")
                    .append("content_length").append(", ")
                    .append("content_hash").append(", ")
                    .append("created").append(", ")
                    .append("updated").append(", ")
                    .append("deleted").append(", ")
                    .append("is_active").append(", ")
                    .append("usn").append(", ")
                    .append("cached").append(", ")
                    .append("dirty").append(", ")
                    .append("city").append(", ")
                    .append("state").append(", ")
                    .append("country").append(", ")
                    .append("subject_date").append(", ")
                    .append("latitude").append(", ")
                    .append("longitude").append(", ")
                    .append("altitude").append(", ")
                    .append("author").append(", ")
                    .append("source").append(", ")
                    .append("source_url").append(", ")
                    .append("source_app").append(", ")
                    .append("task_date").append(", ")
                    .append("task_complete_date").append(", ")
                    .append("task_due_date").append(", ")
                    .append("place_name").append(", ")
                    .append("content_class").append(", ")
                    .append("note_share_date").append(", ")
                    .append("note_share_key").append(", ")
                    .append("linked_notebook_guid").append(", ")
                    .append("creator_id").append(", ")
                    .append("last_editor_id").append(", NULL AS ")
                    .append("conflict_guid").append(", ")
                    .append("state_mask")
                    .append(" FROM ").append("linked_notes")
                    .toString());
        } else if (version == 88) {
            // Version 88 adds titleQuality after state_mask. Copied rows get -1, which is also the
            // column default in the 88 layout, and every earlier column is read from the 86 layout
            // in its own order.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(", ")
                    .append("notebook_guid").append(", ")
                    .append("title").append(", ")
                    .append("content_length").append(", ")
                    .append("content_hash").append(", ")
                    .append("created").append(", ")
                    .append("updated").append(", ")
                    .append("deleted").append(", ")
                    .append("is_active").append(", ")
                    .append("usn").append(", ")
                    .append("cached").append(", ")
                    .append("dirty").append(", ")
                    .append("city").append(", ")
                    .append("state").append(", ")
                    .append("country").append(", ")
                    .append("subject_date").append(", ")
                    .append("latitude").append(", ")
                    .append("longitude").append(", ")
                    .append("altitude").append(", ")
                    .append("author").append(", ")
                    .append("source").append(", ")
                    .append("source_url").append(", ")
                    .append("source_app").append(", ")
                    .append("task_date").append(", ")
                    .append("task_complete_date").append(", ")
                    .append("task_due_date").append(", ")
                    .append("place_name").append(", ")
                    .append("content_class").append(", ")
                    .append("note_share_date").append(", ")
                    .append("note_share_key").append(", ")
                    .append("linked_notebook_guid").append(", ")
                    .append("creator_id").append(", ")
                    .append("last_editor_id").append(", ")
                    .append("conflict_guid").append(", ")
                    .append("state_mask").append(",")
                    .append(-1).append(" AS ").append("titleQuality")
                    .append(" FROM ").append("linked_notes")
                    .toString());
        } else if (version == 97) {
            // Version 97 appends note_restrictions and fills it with 0, which also satisfies its
            // NOT NULL constraint. titleQuality is now read from the existing table, so that table
            // must already be at 88 or later.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(", ")
                    .append("notebook_guid").append(", ")
                    .append("title").append(", ")
                    .append("content_length").append(", ")
                    .append("content_hash").append(", ")
                    .append("created").append(", ")
                    .append("updated").append(", ")
                    .append("deleted").append(", ")
                    .append("is_active").append(", ")
                    .append("usn").append(", ")
                    .append("cached").append(", ")
                    .append("dirty").append(", ")
                    .append("city").append(", ")
                    .append("state").append(", ")
                    .append("country").append(", ")
                    .append("subject_date").append(", ")
                    .append("latitude").append(", ")
                    .append("longitude").append(", ")
                    .append("altitude").append(", ")
                    .append("author").append(", ")
                    .append("source").append(", ")
                    .append("source_url").append(", ")
                    .append("source_app").append(", ")
                    .append("task_date").append(", ")
                    .append("task_complete_date").append(", ")
                    .append("task_due_date").append(", ")
                    .append("place_name").append(", ")
                    .append("content_class").append(", ")
                    .append("note_share_date").append(", ")
                    .append("note_share_key").append(", ")
                    .append("linked_notebook_guid").append(", ")
                    .append("creator_id").append(", ")
                    .append("last_editor_id").append(", ")
                    .append("conflict_guid").append(", ")
                    .append("state_mask").append(",")
                    .append("titleQuality")
                    .append(", 0 AS ").append("note_restrictions")
                    .append(" FROM ").append("linked_notes")
                    .toString());
        } else if (version == 104) {
            // Version 104 appends last_viewed with 0 for every copied row, matching its NOT NULL
            // DEFAULT 0 declaration.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(", ")
                    .append("notebook_guid").append(", ")
                    .append("title").append(", ")
                    .append("content_length").append(", ")
                    .append("content_hash").append(", ")
                    .append("created").append(", ")
                    .append("updated").append(", ")
                    .append("deleted").append(", ")
                    .append("is_active").append(", ")
                    .append("usn").append(", ")
                    .append("cached").append(", ")
                    .append("dirty").append(", ")
                    .append("city").append(", ")
                    .append("state").append(", ")
                    .append("country").append(", ")
                    .append("subject_date").append(", ")
                    .append("latitude").append(", ")
                    .append("longitude").append(", ")
                    .append("altitude").append(", ")
                    .append("author").append(", ")
                    .append("source").append(", ")
                    .append("source_url").append(", ")
                    .append("source_app").append(", ")
                    .append("task_date").append(", ")
                    .append("task_complete_date").append(", ")
                    .append("task_due_date").append(", ")
                    .append("place_name").append(", ")
                    .append("content_class").append(", ")
                    .append("note_share_date").append(", ")
                    .append("note_share_key").append(", ")
                    .append("linked_notebook_guid").append(", ")
                    .append("creator_id").append(", ")
                    .append("last_editor_id").append(", ")
                    .append("conflict_guid").append(", ")
                    .append("state_mask").append(",")
                    .append("titleQuality").append(",")
                    .append("note_restrictions")
                    .append(", 0 AS ").append("last_viewed")
                    .append(" FROM ").append("linked_notes")
                    .toString());
        } else if (version == 118) {
            // Version 118 appends string_group and title_num_val and starts them as NULL and 0.
            // The triggers that derive them are attached to linked_notes only after the rename in
            // upgrade, so they do not fire for these inserts. The three statements below therefore
            // fill both columns for all copied rows.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(", ")
                    .append("notebook_guid").append(", ")
                    .append("title").append(", ")
                    .append("content_length").append(", ")
                    .append("content_hash").append(", ")
                    .append("created").append(", ")
                    .append("updated").append(", ")
                    .append("deleted").append(", ")
                    .append("is_active").append(", ")
                    .append("usn").append(", ")
                    .append("cached").append(", ")
                    .append("dirty").append(", ")
                    .append("city").append(", ")
                    .append("state").append(", ")
                    .append("country").append(", ")
                    .append("subject_date").append(", ")
                    .append("latitude").append(", ")
                    .append("longitude").append(", ")
                    .append("altitude").append(", ")
                    .append("author").append(", ")
                    .append("source").append(", ")
                    .append("source_url").append(", ")
                    .append("source_app").append(", ")
                    .append("task_date").append(", ")
                    .append("task_complete_date").append(", ")
                    .append("task_due_date").append(", ")
                    .append("place_name").append(", ")
                    .append("content_class").append(", ")
                    .append("note_share_date").append(", ")
                    .append("note_share_key").append(", ")
                    .append("linked_notebook_guid").append(", ")
                    .append("creator_id").append(", ")
                    .append("last_editor_id").append(", ")
                    .append("conflict_guid").append(", ")
                    .append("state_mask").append(",")
                    .append("titleQuality").append(",")
                    .append("note_restrictions").append(",")
                    .append("last_viewed")
                    .append(", NULL AS ").append("string_group")
                    .append(", 0 AS ").append("title_num_val")
                    .append(" FROM ").append("linked_notes")
                    .toString());

            // Wall-clock start of the backfill, used only for the log line below.
            long start = System.currentTimeMillis();
            // Fill in string group column
            db.execSQL(new StringBuilder()
                    .append("UPDATE ").append(tableName)
                    .append(" SET ").append("string_group").append("=")
                    .append(" ( SELECT group_char")
                    .append(" FROM string_grouping_lookup")
                    .append(" WHERE start_char")
                    .append("=substr(")
                    .append("title").append(", 1, 1) )")
                    .toString());

            // Second pass over the same rows: where the lookup found no match for the first
            // character, string_group becomes that character upper-cased. It must follow the
            // lookup pass, which sets NULL on every miss and would otherwise overwrite these
            // values. Example: if string_grouping_lookup has no row for 'q', a title "quarterly"
            // ends up with string_group 'Q'.
            db.execSQL(new StringBuilder()
                    .append("UPDATE ").append(tableName)
                    .append(" SET ").append("string_group")
                    .append("=UPPER(substr(")
                    .append("title").append(", 1, 1))")
                    .append(" WHERE ").append("string_group")
                    .append(" IS NULL ")
                    .toString());

            // Fill in the numeric value of the title
            db.execSQL(new StringBuilder()
                    .append(" UPDATE ").append(tableName)
                    .append(" SET ").append("title_num_val")
                    .append("=").append("title")
                    .append(" * 1")
                    .toString());

            // The elapsed time is end - start in milliseconds. It grows with the row count, since
            // the first and third UPDATE have no WHERE clause and rewrite every row of tableName.
            long end = System.currentTimeMillis();
            // Logs the elapsed milliseconds as a bare number with no unit in the message.
            LOGGER.log("Time to fill in string group column for linked notes table: " + (end - start), null);
        } else if (version == 126) {
            // Version 126 appends was_moved with 0 and reads string_group and title_num_val as the
            // 118 layout stored them, so no backfill is needed here.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(", ")
                    .append("notebook_guid").append(", ")
                    .append("title").append(", ")
                    .append("content_length").append(", ")
                    .append("content_hash").append(", ")
                    .append("created").append(", ")
                    .append("updated").append(", ")
                    .append("deleted").append(", ")
                    .append("is_active").append(", ")
                    .append("usn").append(", ")
                    .append("cached").append(", ")
                    .append("dirty").append(", ")
                    .append("city").append(", ")
                    .append("state").append(", ")
                    .append("country").append(", ")
                    .append("subject_date").append(", ")
                    .append("latitude").append(", ")
                    .append("longitude").append(", ")
                    .append("altitude").append(", ")
                    .append("author").append(", ")
                    .append("source").append(", ")
                    .append("source_url").append(", ")
                    .append("source_app").append(", ")
                    .append("task_date").append(", ")
                    .append("task_complete_date").append(", ")
                    .append("task_due_date").append(", ")
                    .append("place_name").append(", ")
                    .append("content_class").append(", ")
                    .append("note_share_date").append(", ")
                    .append("note_share_key").append(", ")
                    .append("linked_notebook_guid").append(", ")
                    .append("creator_id").append(", ")
                    .append("last_editor_id").append(", ")
                    .append("conflict_guid").append(", ")
                    .append("state_mask").append(",")
                    .append("titleQuality").append(",")
                    .append("note_restrictions").append(",")
                    .append("last_viewed").append(",")
                    .append("string_group").append(",")
                    .append("title_num_val")
                    .append(", 0 AS ").append("was_moved")
                    .append(" FROM ").append("linked_notes")
                    .toString());
        } else if (version == 134) {
            // Version 134 appends highest_service_level as NULL, matching its DEFAULT NULL, after
            // the was_moved value read from the 126 layout.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(", ")
                    .append("notebook_guid").append(", ")
                    .append("title").append(", ")
                    .append("content_length").append(", ")
                    .append("content_hash").append(", ")
                    .append("created").append(", ")
                    .append("updated").append(", ")
                    .append("deleted").append(", ")
                    .append("is_active").append(", ")
                    .append("usn").append(", ")
                    .append("cached").append(", ")
                    .append("dirty").append(", ")
                    .append("city").append(", ")
                    .append("state").append(", ")
                    .append("country").append(", ")
                    .append("subject_date").append(", ")
                    .append("latitude").append(", ")
                    .append("longitude").append(", ")
                    .append("altitude").append(", ")
                    .append("author").append(", ")
                    .append("source").append(", ")
                    .append("source_url").append(", ")
                    .append("source_app").append(", ")
                    .append("task_date").append(", ")
                    .append("task_complete_date").append(", ")
                    .append("task_due_date").append(", ")
                    .append("place_name").append(", ")
                    .append("content_class").append(", ")
                    .append("note_share_date").append(", ")
                    .append("note_share_key").append(", ")
                    .append("linked_notebook_guid").append(", ")
                    .append("creator_id").append(", ")
                    .append("last_editor_id").append(", ")
                    .append("conflict_guid").append(", ")
                    .append("state_mask").append(",")
                    .append("titleQuality").append(",")
                    .append("note_restrictions").append(",")
                    .append("last_viewed").append(",")
                    .append("string_group").append(",")
                    .append("title_num_val").append(",")
                    .append("was_moved")
                    .append(", NULL AS ").append("highest_service_level")
                    .append(" FROM ").append("linked_notes")
                    .toString());
        } else {
            // Any version without its own branch throws here. Example: 141 falls in the >= 134
            // branch of the three-argument createTable, so upgrade(db, 141) creates and empties
            // linked_notes_new and then stops here, before the original linked_notes is dropped.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    /**
     * Moves linked_notes to the layout of exactly version by rebuilding the table. version must be
     * one that both the three-argument createTable and migrateRows handle, and the existing table
     * must already have every column that migrateRows reads for it. The steps run in a fixed
     * order: build the copy, clear it, fill it, drop the old table, rename the copy, then add
     * triggers and indices. Each execSQL commits on its own unless the caller has a transaction
     * open.
     */
    public static void upgrade(final SQLiteDatabase db, final int version) throws SQLException {
        // Name of the staging table. It lives next to linked_notes until the rename, so indices
        // built on it in the 85 to 104 layouts keep their linked_notes_ names and move with it.
        final String tempTableName = "linked_notes" + "_new";

        // Create a temporary table with the schema of the given version
        createTable(db, tempTableName, version);
        // CREATE TABLE IF NOT EXISTS keeps an existing linked_notes_new together with any rows
        // already in it, so the table is emptied first. Leftover rows could otherwise clash with
        // the copied ones on the guid and linked_notebook_guid primary key. Example: a call that
        // threw after copying rows but before the drop leaves linked_notes_new full.
        db.execSQL("DELETE FROM " + tempTableName + ";");

        // Must run before the drop below, since every branch selects from linked_notes; in the
        // other order the rows would already be gone.
        migrateRows(db, tempTableName, version);

        // Delete the old linked notes table
        db.execSQL("DROP TABLE " + "linked_notes");

        // Rename the temp to the actual table name
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "linked_notes");

        // add triggers, indices
        addTriggers(db, version);
        // Triggers and indices are added only after the rename because they are declared ON
        // linked_notes, and between the drop and the rename no table of that name exists. Dropping
        // the old table also removed its triggers and indices, so the 118 and later indices have
        // to be built again here.
        createIndices(db, version);
    }

    /**
     * Creates tableName in the column layout of version and, for 85 to 104, also its indices;
     * later layouts leave indices to createIndices. Versions 85, 86, 88, 97, 104, 118 and 126 each
     * need an exact match, while any version from 134 up gets the newest layout. Anything else,
     * such as 100 or 130, throws before any SQL runs. Because of CREATE TABLE IF NOT EXISTS, an
     * existing table of that name is kept unchanged, whatever its layout.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        // Version 85 is the only layout whose primary key lists linked_notebook_guid before guid;
        // every later layout reverses the order. Either way the pair is the key, so one guid can
        // appear once per linked notebook.
        if (version == 85) {
            // SQLite does not enforce the sizes in VARCHAR(36), VARCHAR(255) or char(16); those
            // type names only give the columns text affinity. The column order here is the order
            // migrateRows must follow for version 85.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid").append(" VARCHAR(36),")
                    .append("notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("title").append(" VARCHAR(255) NOT NULL,")
                    .append("content_length").append(" INTEGER NOT NULL,")
                    .append("content_hash").append(" char(16) NOT NULL,")
                    .append("created").append(" INTEGER NOT NULL,")
                    .append("updated").append(" INTEGER NOT NULL,")
                    .append("deleted").append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active").append(" INTEGER NOT NULL,")
                    .append("usn").append(" INTEGER NOT NULL,")
                    .append("cached").append(" INTEGER NOT NULL,")
                    .append("dirty").append(" INTEGER NOT NULL,")
                    .append("city").append(" TEXT,")
                    .append("state").append(" TEXT,")
                    .append("country").append(" TEXT,")
                    .append("subject_date").append(" INTEGER,")
                    .append("latitude").append(" REAL,")
                    .append("longitude").append(" REAL,")
                    .append("altitude").append(" REAL,")
                    .append("author").append(" TEXT,")
                    .append("source").append(" TEXT,")
                    .append("source_url").append(" TEXT,")
                    .append("source_app").append(" TEXT,")
                    .append("task_date").append(" INTEGER,")
                    .append("task_complete_date").append(" INTEGER,")
                    .append("task_due_date").append(" INTEGER,")
                    .append("place_name").append(" TEXT,")
                    .append("content_class").append(" TEXT,")
                    .append("note_share_date").append(" INTEGER, ")
                    .append("note_share_key").append(" TEXT, ")
                    .append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask").append(" INTEGER DEFAULT 0, ")
                    .append("PRIMARY KEY (").append("linked_notebook_guid").append(",")
                    .append("guid").append("));")
                    .toString());
            // Index names are unique across the whole database, and during an upgrade the old
            // linked_notes may still hold an index with this name. Without the drop, CREATE INDEX
            // IF NOT EXISTS would skip; when upgrade then dropped the old table, the index would
            // vanish and leave the renamed table without it.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_linked_notebook_guid");
            // Built on tableName, which is linked_notes_new during an upgrade; the linked_notes_
            // name stays with the index after the rename.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid"
                    + " ON " + tableName + " (linked_notebook_guid);");

            // Dropped first for the same name-clash reason; content_class is indexed on its own in
            // every layout.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class"
                    + " ON " + tableName + " (content_class);");
        } else if (version == 86) {
            // Version 86 adds conflict_guid before state_mask and reorders the primary key so that
            // guid comes first.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid").append(" VARCHAR(36),")
                    .append("notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("title").append(" VARCHAR(255) NOT NULL,")
                    .append("content_length").append(" INTEGER NOT NULL,")
                    .append("content_hash").append(" char(16) NOT NULL,")
                    .append("created").append(" INTEGER NOT NULL,")
                    .append("updated").append(" INTEGER NOT NULL,")
                    .append("deleted").append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active").append(" INTEGER NOT NULL,")
                    .append("usn").append(" INTEGER NOT NULL,")
                    .append("cached").append(" INTEGER NOT NULL,")
                    .append("dirty").append(" INTEGER NOT NULL,")
                    .append("city").append(" TEXT,")
                    .append("state").append(" TEXT,")
                    .append("country").append(" TEXT,")
                    .append("subject_date").append(" INTEGER,")
                    .append("latitude").append(" REAL,")
                    .append("longitude").append(" REAL,")
                    .append("altitude").append(" REAL,")
                    .append("author").append(" TEXT,")
                    .append("source").append(" TEXT,")
                    .append("source_url").append(" TEXT,")
                    .append("source_app").append(" TEXT,")
                    .append("task_date").append(" INTEGER,")
                    .append("task_complete_date").append(" INTEGER,")
                    .append("task_due_date").append(" INTEGER,")
                    .append("place_name").append(" TEXT,")
                    .append("content_class").append(" TEXT,")
                    .append("note_share_date").append(" INTEGER, ")
                    .append("note_share_key").append(" TEXT, ")
                    .append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("conflict_guid").append(" TEXT,")
                    .append("state_mask").append(" INTEGER DEFAULT 0, ")
                    .append("PRIMARY KEY (").append("guid").append(",")
                    .append("linked_notebook_guid").append("));")
                    .toString());
            // Version 86 keeps both indices of 85, each dropped first so that an index of the same
            // name on the old table cannot block it.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_linked_notebook_guid");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid"
                    + " ON " + tableName + " (linked_notebook_guid);");

            db.execSQL("DROP INDEX IF EXISTS linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class"
                    + " ON " + tableName + " (content_class);");

            // New in 86 are separate single-column indices on city, state and country;
            // createIndices removes all three from 118 on.
            db.execSQL(new StringBuilder()
                    .append("DROP INDEX IF EXISTS ").append("linked_notes_city")
                    .toString());
            // Each location index is built on tableName, so during an upgrade it is attached to
            // the staging table and survives the drop of the old one.
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_city")
                    .append(" ON ").append(tableName).append(" (")
                    .append("city").append(");")
                    .toString());

            db.execSQL(new StringBuilder()
                    .append("DROP INDEX IF EXISTS ").append("linked_notes_state")
                    .toString());
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_state")
                    .append(" ON ").append(tableName).append(" (")
                    .append("state").append(");")
                    .toString());

            db.execSQL(new StringBuilder()
                    .append("DROP INDEX IF EXISTS ").append("linked_notes_country")
                    .toString());
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_country")
                    .append(" ON ").append(tableName).append(" (")
                    .append("country").append(");")
                    .toString());
        } else if (version == 88) {
            // Version 88 repeats the 86 layout and adds titleQuality with default -1 after
            // state_mask; the literal -1 in migrateRows gives copied rows that same value.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid").append(" VARCHAR(36),")
                    .append("notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("title").append(" VARCHAR(255) NOT NULL,")
                    .append("content_length").append(" INTEGER NOT NULL,")
                    .append("content_hash").append(" char(16) NOT NULL,")
                    .append("created").append(" INTEGER NOT NULL,")
                    .append("updated").append(" INTEGER NOT NULL,")
                    .append("deleted").append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active").append(" INTEGER NOT NULL,")
                    .append("usn").append(" INTEGER NOT NULL,")
                    .append("cached").append(" INTEGER NOT NULL,")
                    .append("dirty").append(" INTEGER NOT NULL,")
                    .append("city").append(" TEXT,")
                    .append("state").append(" TEXT,")
                    .append("country").append(" TEXT,")
                    .append("subject_date").append(" INTEGER,")
                    .append("latitude").append(" REAL,")
                    .append("longitude").append(" REAL,")
                    .append("altitude").append(" REAL,")
                    .append("author").append(" TEXT,")
                    .append("source").append(" TEXT,")
                    .append("source_url").append(" TEXT,")
                    .append("source_app").append(" TEXT,")
                    .append("task_date").append(" INTEGER,")
                    .append("task_complete_date").append(" INTEGER,")
                    .append("task_due_date").append(" INTEGER,")
                    .append("place_name").append(" TEXT,")
                    .append("content_class").append(" TEXT,")
                    .append("note_share_date").append(" INTEGER, ")
                    .append("note_share_key").append(" TEXT, ")
                    .append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("conflict_guid").append(" TEXT,")
                    .append("state_mask").append(" INTEGER DEFAULT 0, ")
                    .append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",")
                    .append("PRIMARY KEY (").append("guid").append(",")
                    .append("linked_notebook_guid").append("));")
                    .toString());
            // The index set from here on is the same as in 86: linked notebook, content class and
            // the three location indices.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_linked_notebook_guid");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid"
                    + " ON " + tableName + " (linked_notebook_guid);");

            db.execSQL("DROP INDEX IF EXISTS linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class"
                    + " ON " + tableName + " (content_class);");

            db.execSQL(new StringBuilder()
                    .append("DROP INDEX IF EXISTS ").append("linked_notes_city")
                    .toString());
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_city")
                    .append(" ON ").append(tableName).append(" (")
                    .append("city").append(");")
                    .toString());

            db.execSQL(new StringBuilder()
                    .append("DROP INDEX IF EXISTS ").append("linked_notes_state")
                    .toString());
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_state")
                    .append(" ON ").append(tableName).append(" (")
                    .append("state").append(");")
                    .toString());

            db.execSQL(new StringBuilder()
                    .append("DROP INDEX IF EXISTS ").append("linked_notes_country")
                    .toString());
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_country")
                    .append(" ON ").append(tableName).append(" (")
                    .append("country").append(");")
                    .toString());
        } else if (version == 97) {
            // Version 97 adds note_restrictions, NOT NULL with default 0, as the last column
            // before the primary key.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid").append(" VARCHAR(36),")
                    .append("notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("title").append(" VARCHAR(255) NOT NULL,")
                    .append("content_length").append(" INTEGER NOT NULL,")
                    .append("content_hash").append(" char(16) NOT NULL,")
                    .append("created").append(" INTEGER NOT NULL,")
                    .append("updated").append(" INTEGER NOT NULL,")
                    .append("deleted").append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active").append(" INTEGER NOT NULL,")
                    .append("usn").append(" INTEGER NOT NULL,")
                    .append("cached").append(" INTEGER NOT NULL,")
                    .append("dirty").append(" INTEGER NOT NULL,")
                    .append("city").append(" TEXT,")
                    .append("state").append(" TEXT,")
                    .append("country").append(" TEXT,")
                    .append("subject_date").append(" INTEGER,")
                    .append("latitude").append(" REAL,")
                    .append("longitude").append(" REAL,")
                    .append("altitude").append(" REAL,")
                    .append("author").append(" TEXT,")
                    .append("source").append(" TEXT,")
                    .append("source_url").append(" TEXT,")
                    .append("source_app").append(" TEXT,")
                    .append("task_date").append(" INTEGER,")
                    .append("task_complete_date").append(" INTEGER,")
                    .append("task_due_date").append(" INTEGER,")
                    .append("place_name").append(" TEXT,")
                    .append("content_class").append(" TEXT,")
                    .append("note_share_date").append(" INTEGER, ")
                    .append("note_share_key").append(" TEXT, ")
                    .append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("conflict_guid").append(" TEXT,")
                    .append("state_mask").append(" INTEGER DEFAULT 0, ")
                    .append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",")
                    .append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("PRIMARY KEY (").append("guid").append(",")
                    .append("linked_notebook_guid").append("));")
                    .toString());
            // The same five indices as in 86 and 88, each with the drop-first step that frees the
            // name from the old table.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_linked_notebook_guid");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid"
                    + " ON " + tableName + " (linked_notebook_guid);");

            db.execSQL("DROP INDEX IF EXISTS linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class"
                    + " ON " + tableName + " (content_class);");

            db.execSQL(new StringBuilder()
                    .append("DROP INDEX IF EXISTS ").append("linked_notes_city")
                    .toString());
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_city")
                    .append(" ON ").append(tableName).append(" (")
                    .append("city").append(");")
                    .toString());

            db.execSQL(new StringBuilder()
                    .append("DROP INDEX IF EXISTS ").append("linked_notes_state")
                    .toString());
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_state")
                    .append(" ON ").append(tableName).append(" (")
                    .append("state").append(");")
                    .toString());

            db.execSQL(new StringBuilder()
                    .append("DROP INDEX IF EXISTS ").append("linked_notes_country")
                    .toString());
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_country")
                    .append(" ON ").append(tableName).append(" (")
                    .append("country").append(");")
                    .toString());
        } else if (version == 104) {
            // Version 104 adds last_viewed, NOT NULL with default 0, after note_restrictions.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid").append(" VARCHAR(36),")
                    .append("notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("title").append(" VARCHAR(255) NOT NULL,")
                    .append("content_length").append(" INTEGER NOT NULL,")
                    .append("content_hash").append(" char(16) NOT NULL,")
                    .append("created").append(" INTEGER NOT NULL,")
                    .append("updated").append(" INTEGER NOT NULL,")
                    .append("deleted").append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active").append(" INTEGER NOT NULL,")
                    .append("usn").append(" INTEGER NOT NULL,")
                    .append("cached").append(" INTEGER NOT NULL,")
                    .append("dirty").append(" INTEGER NOT NULL,")
                    .append("city").append(" TEXT,")
                    .append("state").append(" TEXT,")
                    .append("country").append(" TEXT,")
                    .append("subject_date").append(" INTEGER,")
                    .append("latitude").append(" REAL,")
                    .append("longitude").append(" REAL,")
                    .append("altitude").append(" REAL,")
                    .append("author").append(" TEXT,")
                    .append("source").append(" TEXT,")
                    .append("source_url").append(" TEXT,")
                    .append("source_app").append(" TEXT,")
                    .append("task_date").append(" INTEGER,")
                    .append("task_complete_date").append(" INTEGER,")
                    .append("task_due_date").append(" INTEGER,")
                    .append("place_name").append(" TEXT,")
                    .append("content_class").append(" TEXT,")
                    .append("note_share_date").append(" INTEGER, ")
                    .append("note_share_key").append(" TEXT, ")
                    .append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("conflict_guid").append(" TEXT,")
                    .append("state_mask").append(" INTEGER DEFAULT 0, ")
                    .append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",")
                    .append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("PRIMARY KEY (").append("guid").append(",")
                    .append("linked_notebook_guid").append("));")
                    .toString());
            // The 104 index set is the 97 set plus the two indices on updated and created below.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_linked_notebook_guid");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid"
                    + " ON " + tableName + " (linked_notebook_guid);");

            db.execSQL("DROP INDEX IF EXISTS linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class"
                    + " ON " + tableName + " (content_class);");

            db.execSQL(new StringBuilder()
                    .append("DROP INDEX IF EXISTS ").append("linked_notes_city")
                    .toString());
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_city")
                    .append(" ON ").append(tableName).append(" (")
                    .append("city").append(");")
                    .toString());

            db.execSQL(new StringBuilder()
                    .append("DROP INDEX IF EXISTS ").append("linked_notes_state")
                    .toString());
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_state")
                    .append(" ON ").append(tableName).append(" (")
                    .append("state").append(");")
                    .toString());

            db.execSQL(new StringBuilder()
                    .append("DROP INDEX IF EXISTS ").append("linked_notes_country")
                    .toString());
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_country")
                    .append(" ON ").append(tableName).append(" (")
                    .append("country").append(");")
                    .toString());

            // New in 104 are single-column indices on updated and created; from 118 on
            // createIndices drops them and rebuilds them with is_active and note_restrictions in
            // front.
            db.execSQL(new StringBuilder()
                    .append("DROP INDEX IF EXISTS ").append("linked_notes_updated")
                    .toString());
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_updated")
                    .append(" ON ").append(tableName)
                    .append(" (").append("updated")
                    .append(");")
                    .toString()
            );

            db.execSQL(new StringBuilder()
                    .append("DROP INDEX IF EXISTS ").append("linked_notes_created")
                    .toString());
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_created")
                    .append(" ON ").append(tableName)
                    .append(" (").append("created")
                    .append(");")
                    .toString());
        } else if (version == 118) {
            // Version 118 adds string_group and title_num_val and builds no indices here: the
            // title indices need these columns, and createIndices builds them on linked_notes
            // after the rename. title_num_val has no declared type, so SQLite stores whatever
            // value it gets without converting it.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid").append(" VARCHAR(36),")
                    .append("notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("title").append(" VARCHAR(255) NOT NULL,")
                    .append("content_length").append(" INTEGER NOT NULL,")
                    .append("content_hash").append(" char(16) NOT NULL,")
                    .append("created").append(" INTEGER NOT NULL,")
                    .append("updated").append(" INTEGER NOT NULL,")
                    .append("deleted").append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active").append(" INTEGER NOT NULL,")
                    .append("usn").append(" INTEGER NOT NULL,")
                    .append("cached").append(" INTEGER NOT NULL,")
                    .append("dirty").append(" INTEGER NOT NULL,")
                    .append("city").append(" TEXT,")
                    .append("state").append(" TEXT,")
                    .append("country").append(" TEXT,")
                    .append("subject_date").append(" INTEGER,")
                    .append("latitude").append(" REAL,")
                    .append("longitude").append(" REAL,")
                    .append("altitude").append(" REAL,")
                    .append("author").append(" TEXT,")
                    .append("source").append(" TEXT,")
                    .append("source_url").append(" TEXT,")
                    .append("source_app").append(" TEXT,")
                    .append("task_date").append(" INTEGER,")
                    .append("task_complete_date").append(" INTEGER,")
                    .append("task_due_date").append(" INTEGER,")
                    .append("place_name").append(" TEXT,")
                    .append("content_class").append(" TEXT,")
                    .append("note_share_date").append(" INTEGER, ")
                    .append("note_share_key").append(" TEXT, ")
                    .append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("conflict_guid").append(" TEXT,")
                    .append("state_mask").append(" INTEGER DEFAULT 0, ")
                    .append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",")
                    .append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("string_group").append(" TEXT, ")
                    .append("title_num_val").append(" NOT NULL DEFAULT 0, ")
                    .append("PRIMARY KEY (").append("guid").append(",")
                    .append("linked_notebook_guid").append("));")
                    .toString());
        } else if (version == 126) {
            // Version 126 adds was_moved, NOT NULL with default 0, which the was_moved trigger
            // from addTriggers reads and resets.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid").append(" VARCHAR(36),")
                    .append("notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("title").append(" VARCHAR(255) NOT NULL,")
                    .append("content_length").append(" INTEGER NOT NULL,")
                    .append("content_hash").append(" char(16) NOT NULL,")
                    .append("created").append(" INTEGER NOT NULL,")
                    .append("updated").append(" INTEGER NOT NULL,")
                    .append("deleted").append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active").append(" INTEGER NOT NULL,")
                    .append("usn").append(" INTEGER NOT NULL,")
                    .append("cached").append(" INTEGER NOT NULL,")
                    .append("dirty").append(" INTEGER NOT NULL,")
                    .append("city").append(" TEXT,")
                    .append("state").append(" TEXT,")
                    .append("country").append(" TEXT,")
                    .append("subject_date").append(" INTEGER,")
                    .append("latitude").append(" REAL,")
                    .append("longitude").append(" REAL,")
                    .append("altitude").append(" REAL,")
                    .append("author").append(" TEXT,")
                    .append("source").append(" TEXT,")
                    .append("source_url").append(" TEXT,")
                    .append("source_app").append(" TEXT,")
                    .append("task_date").append(" INTEGER,")
                    .append("task_complete_date").append(" INTEGER,")
                    .append("task_due_date").append(" INTEGER,")
                    .append("place_name").append(" TEXT,")
                    .append("content_class").append(" TEXT,")
                    .append("note_share_date").append(" INTEGER, ")
                    .append("note_share_key").append(" TEXT, ")
                    .append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("conflict_guid").append(" TEXT,")
                    .append("state_mask").append(" INTEGER DEFAULT 0, ")
                    .append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",")
                    .append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("string_group").append(" TEXT, ")
                    .append("title_num_val").append(" NOT NULL DEFAULT 0, ")
                    .append("was_moved").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("PRIMARY KEY (").append("guid").append(",")
                    .append("linked_notebook_guid").append("));")
                    .toString());
        } else if (version >= 134) {
            // Every version from 134 up, including the 141 that createTable(db) passes, gets this
            // layout: the 126 columns plus highest_service_level, which defaults to NULL. Because
            // this test catches every higher number, a newer layout would need its own branch
            // placed above this one.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid").append(" VARCHAR(36),")
                    .append("notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("title").append(" VARCHAR(255) NOT NULL,")
                    .append("content_length").append(" INTEGER NOT NULL,")
                    .append("content_hash").append(" char(16) NOT NULL,")
                    .append("created").append(" INTEGER NOT NULL,")
                    .append("updated").append(" INTEGER NOT NULL,")
                    .append("deleted").append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active").append(" INTEGER NOT NULL,")
                    .append("usn").append(" INTEGER NOT NULL,")
                    .append("cached").append(" INTEGER NOT NULL,")
                    .append("dirty").append(" INTEGER NOT NULL,")
                    .append("city").append(" TEXT,")
                    .append("state").append(" TEXT,")
                    .append("country").append(" TEXT,")
                    .append("subject_date").append(" INTEGER,")
                    .append("latitude").append(" REAL,")
                    .append("longitude").append(" REAL,")
                    .append("altitude").append(" REAL,")
                    .append("author").append(" TEXT,")
                    .append("source").append(" TEXT,")
                    .append("source_url").append(" TEXT,")
                    .append("source_app").append(" TEXT,")
                    .append("task_date").append(" INTEGER,")
                    .append("task_complete_date").append(" INTEGER,")
                    .append("task_due_date").append(" INTEGER,")
                    .append("place_name").append(" TEXT,")
                    .append("content_class").append(" TEXT,")
                    .append("note_share_date").append(" INTEGER, ")
                    .append("note_share_key").append(" TEXT, ")
                    .append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,")
                    .append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("conflict_guid").append(" TEXT,")
                    .append("state_mask").append(" INTEGER DEFAULT 0, ")
                    .append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",")
                    .append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("string_group").append(" TEXT, ")
                    .append("title_num_val").append(" NOT NULL DEFAULT 0, ")
                    .append("was_moved").append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("highest_service_level").append(" INTEGER DEFAULT NULL, ")
                    .append("PRIMARY KEY (").append("guid").append(",")
                    .append("linked_notebook_guid").append("));")
                    .toString());
        } else {
            // Reached by versions below 134 that have no branch, such as 87, 120 or 133; in
            // upgrade this throws before linked_notes_new is created.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
