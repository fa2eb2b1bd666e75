/*
 * Rebuilds the notes table of an SQLite database for a given schema version and carries the
 * existing rows across. upgrade creates a notes_new table with the column set for that version and
 * empties it. It copies rows out of notes with an INSERT ... SELECT that supplies literals for the
 * columns the step introduces, drops notes, renames notes_new into its place, and installs
 * triggers and indices keyed to the same version number. createTable builds the current full
 * schema directly, passing 141 to all three steps. Statements run one at a time through execSQL,
 * this class opens no transaction of its own, and a version with no matching branch ends in a
 * RuntimeException.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.c_2;

import androidx.appcompat.widget.b_2;

import common.BuilderExec;
import app.util.CommonUtils;

import logging.Logger2;

import util.ApiHelpers;

/**
 * Holds only static members and no instance state; the version number passed in is the one switch
 * that picks which column list, triggers and indices each method emits.
 */
public final class NotesTableUpgrade {
    /**
     * Shared logger; in the shown code it records only the milliseconds spent filling string_group
     * and title_num_val during the 118 copy step.
     */
    static final Logger2 LOGGER = Logger2.getLogger(NotesTableUpgrade.class);

    /**
     * Installs triggers on the table named notes, chosen by version: 120 or higher gets the two
     * title triggers plus the upload-state trigger, 118 and 119 get only the two title triggers,
     * and anything lower gets none. The statements name notes, so the caller must run this once
     * the rebuilt table carries that name; upgrade calls it right after the rename. Each trigger
     * is dropped before it is created, so two calls leave one copy holding the definition below.
     */
    public static void addTriggers(SQLiteDatabase db, int version) {
        // The checks run from highest to lowest, so a version such as 141 stops at this branch
        // instead of also falling into the 118 range below.
        if (version >= 120) {
            // CREATE TRIGGER is written without IF NOT EXISTS, so this DROP is what keeps a second
            // run from failing on a trigger that already exists.
            db.execSQL("DROP TRIGGER IF EXISTS notes_insert_string_group");
            // After each inserted row, string_group is first looked up in string_grouping_lookup
            // by the title's first character. When no row matches, the subquery yields NULL and
            // the second UPDATE falls back to that character upper-cased. title_num_val then takes
            // title * 1, which SQLite evaluates by reading a leading numeric prefix: a title of 42
            // apples gives 42, and a title of Groceries gives 0. Rows are matched by guid, which
            // the PRIMARY KEY keeps unique.
            db.execSQL("CREATE TRIGGER notes_insert_string_group AFTER INSERT ON notes FOR EACH ROW BEGIN  UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; END;");
            db.execSQL("DROP TRIGGER IF EXISTS notes_update_string_group");
            // Runs the same three updates as the insert trigger, but only when an UPDATE names the
            // title column, so edits to other columns leave string_group and title_num_val as they
            // were. The trigger's own updates set string_group and title_num_val, not title, so
            // they do not match UPDATE OF title again.
            db.execSQL("CREATE TRIGGER notes_update_string_group AFTER UPDATE OF title ON notes FOR EACH ROW BEGIN  UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; END;");
            db.execSQL("DROP TRIGGER IF EXISTS notes_update_upload_state");
            // With no BEFORE or AFTER keyword, SQLite treats this as a BEFORE trigger. It acts
            // only when an update writes dirty as 1 and a note_upload_state row exists for the
            // note's guid, and it then sets edited_during_upload on that row. A dirty value of 0,
            // or a note with no upload-state row, leaves note_upload_state untouched.
            db.execSQL("CREATE TRIGGER notes_update_upload_state UPDATE OF dirty ON notes FOR EACH ROW WHEN NEW.dirty=1 AND EXISTS (SELECT s.note_guid FROM note_upload_state s WHERE s.note_guid=OLD.guid) BEGIN UPDATE note_upload_state SET edited_during_upload=1 WHERE note_guid=OLD.guid; END;");
        } else if (version >= 118) {
            // Versions 118 and 119 get the same two title triggers as above but no upload-state
            // trigger. Because every DROP here names only the title triggers, an upload-state
            // trigger from an earlier install is not removed on this path.
            db.execSQL("DROP TRIGGER IF EXISTS notes_insert_string_group");
            db.execSQL("CREATE TRIGGER notes_insert_string_group AFTER INSERT ON notes FOR EACH ROW BEGIN  UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; END;");
            db.execSQL("DROP TRIGGER IF EXISTS notes_update_string_group");
            db.execSQL("CREATE TRIGGER notes_update_string_group AFTER UPDATE OF title ON notes FOR EACH ROW BEGIN  UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; END;");
        }
    }

    /**
     * Rebuilds the secondary indices of the table named notes for version 118 and above. Lower
     * versions get nothing here because their createTable branches build their own indices on the
     * new table. Like addTriggers, it must run once the rebuilt table is called notes.
     */
    private static void createIndices(SQLiteDatabase db, int version) {
        if (version >= 118) {
            // The city, state and country indices built by older schemas are dropped here and not
            // recreated from 118 on.
            db.execSQL("DROP INDEX IF EXISTS notes_city");
            db.execSQL("DROP INDEX IF EXISTS notes_state");
            db.execSQL("DROP INDEX IF EXISTS notes_country");
            // Each index is dropped before CREATE INDEX IF NOT EXISTS. Without the drop, an index
            // of the same name from an older schema would satisfy IF NOT EXISTS and keep its old
            // form. For example, notes_updated from the 104 and 111 branches covers only updated,
            // while the one below leads with is_active and note_restrictions.
            db.execSQL("DROP INDEX IF EXISTS notes_notebook_guid");
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON notes (notebook_guid);");
            db.execSQL("DROP INDEX IF EXISTS notes_updated");
            // Column order decides which queries can use this index: a filter on is_active and
            // note_restrictions with ORDER BY updated DESC can be served from it, but a query that
            // filters only on updated cannot use it as a leading key.
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_updated ON notes (is_active,note_restrictions,updated DESC);");
            db.execSQL("DROP INDEX IF EXISTS notes_created");
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_created ON notes (is_active,note_restrictions,created DESC);");
            db.execSQL("DROP INDEX IF EXISTS notes_title");
            // The keys follow the sort order used for title listings: the group letter under two
            // collations, then the numeric value of the title, then the title itself. LOCALIZED
            // and UNICODE are collations registered by the Android SQLite layer rather than built
            // into SQLite, so this index cannot be built on a connection that lacks them.
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_title ON notes (is_active,note_restrictions,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val ASC, title COLLATE LOCALIZED ASC);");
            db.execSQL("DROP INDEX IF EXISTS notes_title_nb_guid");
            // Same key list with notebook_guid first, so listing one notebook's notes by title can
            // seek to that notebook and read its rows in index order.
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_title_nb_guid ON notes (notebook_guid,is_active,note_restrictions,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val COLLATE LOCALIZED ASC,title COLLATE LOCALIZED ASC);");
            db.execSQL("DROP INDEX IF EXISTS notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON notes (content_class);");
            db.execSQL("DROP INDEX IF EXISTS notes_size");
            // notes_content_class and notes_size are single-column indices for lookups on those
            // columns alone.
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_size ON notes (size);");
        }
    }

    /**
     * Creates the notes table with the current schema, then its triggers and indices; CREATE TABLE
     * IF NOT EXISTS keeps an existing notes table and its rows as they are.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "notes");
    }

    /**
     * Copies every row from the table named notes into newTable with one INSERT ... SELECT chosen
     * by oldVer, the same version newTable was just created with. The INSERT names no target
     * columns, so the SELECT list must match the CREATE TABLE for that version column for column.
     * One value too many or too few makes SQLite reject the statement, and a swapped pair silently
     * puts data in the wrong column. Columns the step introduces get literals (0 or NULL) instead
     * of being read from notes.
     */
    private static void migrateRows(SQLiteDatabase db, String newTable, int oldVer) {
        // For 85, the copied list ends at content_class and state_mask receives 0, which matches
        // that column's DEFAULT 0 in the 85 schema.
        if (oldVer == 85) {
            // From here the lines spell out the select list two columns at a time, in the target
            // schema's column order; any column added to a schema has to be placed in the same
            // slot here.
            StringBuilder sql = androidx.appcompat.app.a_2.builderOf("INSERT INTO ", newTable, " SELECT ", "guid", ",");
            CommonUtils.appendFour(sql, "notebook_guid", ",", "title", ",");
            CommonUtils.appendFour(sql, "content_length", ",", "content_hash", ",");
            CommonUtils.appendFour(sql, "created", ",", "updated", ",");
            CommonUtils.appendFour(sql, "deleted", ",", "is_active", ",");
            CommonUtils.appendFour(sql, "usn", ",", "cached", ",");
            CommonUtils.appendFour(sql, "dirty", ",", "city", ",");
            CommonUtils.appendFour(sql, "state", ",", "country", ",");
            CommonUtils.appendFour(sql, "subject_date", ",", "latitude", ",");
            CommonUtils.appendFour(sql, "longitude", ",", "altitude", ",");
            CommonUtils.appendFour(sql, "author", ",", "source", ",");
            CommonUtils.appendFour(sql, "source_url", ",", "source_app", ",");
            CommonUtils.appendFour(sql, "note_share_date", ",", "note_share_key", ",");
            CommonUtils.appendFour(sql, "task_date", ",", "task_complete_date", ",");
            CommonUtils.appendFour(sql, "task_due_date", ",", "place_name", ",");
            // The fragments ',0 AS ' and 'state_mask' close the select list, and ' FROM ' leads
            // into the source table name appended next.
            CommonUtils.appendFour(sql, "content_class", ",0 AS ", "state_mask", " FROM ");
            // The source is the current notes table; the statement runs while notes and newTable
            // both exist, before upgrade drops notes.
            ApiHelpers.appendAndExecSql(sql, "notes", ";", db);
        } else if (oldVer == 86) {
            // 86 adds conflict_guid between content_class and state_mask. conflict_guid is filled
            // with NULL, and state_mask is now read from notes instead of set to 0.
            StringBuilder sql = androidx.appcompat.app.a_2.builderOf("INSERT INTO ", newTable, " SELECT ", "guid", ",");
            CommonUtils.appendFour(sql, "notebook_guid", ",", "title", ",");
            CommonUtils.appendFour(sql, "content_length", ",", "content_hash", ",");
            CommonUtils.appendFour(sql, "created", ",", "updated", ",");
            CommonUtils.appendFour(sql, "deleted", ",", "is_active", ",");
            CommonUtils.appendFour(sql, "usn", ",", "cached", ",");
            CommonUtils.appendFour(sql, "dirty", ",", "city", ",");
            CommonUtils.appendFour(sql, "state", ",", "country", ",");
            CommonUtils.appendFour(sql, "subject_date", ",", "latitude", ",");
            CommonUtils.appendFour(sql, "longitude", ",", "altitude", ",");
            CommonUtils.appendFour(sql, "author", ",", "source", ",");
            CommonUtils.appendFour(sql, "source_url", ",", "source_app", ",");
            CommonUtils.appendFour(sql, "note_share_date", ",", "note_share_key", ",");
            CommonUtils.appendFour(sql, "task_date", ",", "task_complete_date", ",");
            CommonUtils.appendFour(sql, "task_due_date", ",", "place_name", ",");
            // NULL is accepted for conflict_guid because the 86 schema declares it as plain
            // nullable TEXT.
            CommonUtils.appendFour(sql, "content_class", ",NULL AS ", "conflict_guid", ",");
            db.execSQL(sql.append("state_mask").append(" FROM ").append("notes").append(";").toString());
        } else if (oldVer == 88) {
            // 88 copies conflict_guid and state_mask and ends with titleQuality, the column the 88
            // schema adds after state_mask, so titleQuality has to be the last name before FROM.
            StringBuilder sql = androidx.appcompat.app.a_2.builderOf("INSERT INTO ", newTable, " SELECT ", "guid", ",");
            CommonUtils.appendFour(sql, "notebook_guid", ",", "title", ",");
            CommonUtils.appendFour(sql, "content_length", ",", "content_hash", ",");
            CommonUtils.appendFour(sql, "created", ",", "updated", ",");
            CommonUtils.appendFour(sql, "deleted", ",", "is_active", ",");
            CommonUtils.appendFour(sql, "usn", ",", "cached", ",");
            CommonUtils.appendFour(sql, "dirty", ",", "city", ",");
            CommonUtils.appendFour(sql, "state", ",", "country", ",");
            CommonUtils.appendFour(sql, "subject_date", ",", "latitude", ",");
            CommonUtils.appendFour(sql, "longitude", ",", "altitude", ",");
            CommonUtils.appendFour(sql, "author", ",", "source", ",");
            CommonUtils.appendFour(sql, "source_url", ",", "source_app", ",");
            CommonUtils.appendFour(sql, "note_share_date", ",", "note_share_key", ",");
            CommonUtils.appendFour(sql, "task_date", ",", "task_complete_date", ",");
            CommonUtils.appendFour(sql, "task_due_date", ",", "place_name", ",");
            CommonUtils.appendFour(sql, "content_class", ",", "conflict_guid", ",");
            c_2.appendWithNumber(sql, "state_mask", ",", -1, " AS ");
            db.execSQL(sql.append("titleQuality").append(" FROM ").append("notes").append(";").toString());
        } else if (oldVer == 97) {
            // 97 adds last_editor_id after conflict_guid and note_restrictions at the end. Both
            // receive 0, which also equals their NOT NULL DEFAULT 0 in the 97 schema.
            StringBuilder sql = androidx.appcompat.app.a_2.builderOf("INSERT INTO ", newTable, " SELECT ", "guid", ",");
            CommonUtils.appendFour(sql, "notebook_guid", ",", "title", ",");
            CommonUtils.appendFour(sql, "content_length", ",", "content_hash", ",");
            CommonUtils.appendFour(sql, "created", ",", "updated", ",");
            CommonUtils.appendFour(sql, "deleted", ",", "is_active", ",");
            CommonUtils.appendFour(sql, "usn", ",", "cached", ",");
            CommonUtils.appendFour(sql, "dirty", ",", "city", ",");
            CommonUtils.appendFour(sql, "state", ",", "country", ",");
            CommonUtils.appendFour(sql, "subject_date", ",", "latitude", ",");
            CommonUtils.appendFour(sql, "longitude", ",", "altitude", ",");
            CommonUtils.appendFour(sql, "author", ",", "source", ",");
            CommonUtils.appendFour(sql, "source_url", ",", "source_app", ",");
            CommonUtils.appendFour(sql, "note_share_date", ",", "note_share_key", ",");
            CommonUtils.appendFour(sql, "task_date", ",", "task_complete_date", ",");
            CommonUtils.appendFour(sql, "task_due_date", ",", "place_name", ",");
            // The trailing ', 0 AS ' attaches to last_editor_id on the next line, which gives it 0
            // in its slot between conflict_guid and state_mask.
            CommonUtils.appendFour(sql, "content_class", ",", "conflict_guid", ", 0 AS ");
            CommonUtils.appendFour(sql, "last_editor_id", ",", "state_mask", ",");
            CommonUtils.appendFour(sql, "titleQuality", ",0 AS ", "note_restrictions", " FROM ");
            ApiHelpers.appendAndExecSql(sql, "notes", ";", db);
        } else if (oldVer == 104) {
            // 104 copies everything the 97 step produced and gives last_viewed, the one new
            // trailing column, the value 0.
            StringBuilder sql = androidx.appcompat.app.a_2.builderOf("INSERT INTO ", newTable, " SELECT ", "guid", ",");
            CommonUtils.appendFour(sql, "notebook_guid", ",", "title", ",");
            CommonUtils.appendFour(sql, "content_length", ",", "content_hash", ",");
            CommonUtils.appendFour(sql, "created", ",", "updated", ",");
            CommonUtils.appendFour(sql, "deleted", ",", "is_active", ",");
            CommonUtils.appendFour(sql, "usn", ",", "cached", ",");
            CommonUtils.appendFour(sql, "dirty", ",", "city", ",");
            CommonUtils.appendFour(sql, "state", ",", "country", ",");
            CommonUtils.appendFour(sql, "subject_date", ",", "latitude", ",");
            CommonUtils.appendFour(sql, "longitude", ",", "altitude", ",");
            CommonUtils.appendFour(sql, "author", ",", "source", ",");
            CommonUtils.appendFour(sql, "source_url", ",", "source_app", ",");
            CommonUtils.appendFour(sql, "note_share_date", ",", "note_share_key", ",");
            CommonUtils.appendFour(sql, "task_date", ",", "task_complete_date", ",");
            CommonUtils.appendFour(sql, "task_due_date", ",", "place_name", ",");
            CommonUtils.appendFour(sql, "content_class", ",", "conflict_guid", ",");
            CommonUtils.appendFour(sql, "last_editor_id", ",", "state_mask", ",");
            // last_viewed gets 0 because the 104 schema declares it NOT NULL; a NULL literal in
            // this slot would abort the whole copy.
            CommonUtils.appendFour(sql, "titleQuality", ",", "note_restrictions", ", 0 AS ");
            db.execSQL(sql.append("last_viewed").append(" FROM ").append("notes").append(";").toString());
        } else if (oldVer == 97) {
            StringBuilder sql = androidx.appcompat.app.a_2.builderOf("INSERT INTO ", newTable, " SELECT ", "guid", ",");
            CommonUtils.appendFour(sql, "notebook_guid", ",", "title", ",");
            CommonUtils.appendFour(sql, "content_length", ",", "content_hash", ",");
            CommonUtils.appendFour(sql, "created", ",", "updated", ",");
            CommonUtils.appendFour(sql, "deleted", ",", "is_active", ",");
            CommonUtils.appendFour(sql, "usn", ",", "cached", ",");
            CommonUtils.appendFour(sql, "dirty", ",", "city", ",");
            CommonUtils.appendFour(sql, "state", ",", "country", ",");
            CommonUtils.appendFour(sql, "subject_date", ",", "latitude", ",");
            CommonUtils.appendFour(sql, "longitude", ",", "altitude", ",");
            CommonUtils.appendFour(sql, "author", ",", "source", ",");
            CommonUtils.appendFour(sql, "source_url", ",", "source_app", ",");
            CommonUtils.appendFour(sql, "note_share_date", ",", "note_share_key", ",");
            CommonUtils.appendFour(sql, "task_date", ",", "task_complete_date", ",");
            CommonUtils.appendFour(sql, "task_due_date", ",", "place_name", ",");
            CommonUtils.appendFour(sql, "content_class", ",", "conflict_guid", ", 0 AS ");
            CommonUtils.appendFour(sql, "last_editor_id", ",", "state_mask", ",");
            CommonUtils.appendFour(sql, "titleQuality", ",0 AS ", "note_restrictions", " FROM ");
            ApiHelpers.appendAndExecSql(sql, "notes", ";", db);
        } else if (oldVer == 111) {
            // 111 adds size and size_delta after last_viewed, both starting at 0. They are NOT
            // NULL in the 111 schema, so a NULL literal for either would make the insert fail.
            StringBuilder sql = androidx.appcompat.app.a_2.builderOf("INSERT INTO ", newTable, " SELECT ", "guid", ",");
            CommonUtils.appendFour(sql, "notebook_guid", ",", "title", ",");
            CommonUtils.appendFour(sql, "content_length", ",", "content_hash", ",");
            CommonUtils.appendFour(sql, "created", ",", "updated", ",");
            CommonUtils.appendFour(sql, "deleted", ",", "is_active", ",");
            CommonUtils.appendFour(sql, "usn", ",", "cached", ",");
            CommonUtils.appendFour(sql, "dirty", ",", "city", ",");
            CommonUtils.appendFour(sql, "state", ",", "country", ",");
            CommonUtils.appendFour(sql, "subject_date", ",", "latitude", ",");
            CommonUtils.appendFour(sql, "longitude", ",", "altitude", ",");
            CommonUtils.appendFour(sql, "author", ",", "source", ",");
            CommonUtils.appendFour(sql, "source_url", ",", "source_app", ",");
            CommonUtils.appendFour(sql, "note_share_date", ",", "note_share_key", ",");
            CommonUtils.appendFour(sql, "task_date", ",", "task_complete_date", ",");
            CommonUtils.appendFour(sql, "task_due_date", ",", "place_name", ",");
            CommonUtils.appendFour(sql, "content_class", ",", "conflict_guid", ",");
            CommonUtils.appendFour(sql, "last_editor_id", ",", "state_mask", ",");
            CommonUtils.appendFour(sql, "titleQuality", ",", "note_restrictions", ",");
            // The two ', 0 AS ' fragments pair with size here and with size_delta on the next
            // line.
            CommonUtils.appendFour(sql, "last_viewed", ", 0 AS ", "size", ", 0 AS ");
            db.execSQL(sql.append("size_delta").append(" FROM ").append("notes").append(";").toString());
        } else if (oldVer == 118) {
            // 118 adds string_group and title_num_val. The copy writes NULL and 0 into them, and
            // the UPDATE statements below compute the real values. notes_new has no triggers yet,
            // because addTriggers runs only after the rename, so the title triggers cannot fill
            // these columns during the copy.
            StringBuilder sql = androidx.appcompat.app.a_2.builderOf("INSERT INTO ", newTable, " SELECT ", "guid", ",");
            CommonUtils.appendFour(sql, "notebook_guid", ",", "title", ",");
            CommonUtils.appendFour(sql, "content_length", ",", "content_hash", ",");
            CommonUtils.appendFour(sql, "created", ",", "updated", ",");
            CommonUtils.appendFour(sql, "deleted", ",", "is_active", ",");
            CommonUtils.appendFour(sql, "usn", ",", "cached", ",");
            CommonUtils.appendFour(sql, "dirty", ",", "city", ",");
            CommonUtils.appendFour(sql, "state", ",", "country", ",");
            CommonUtils.appendFour(sql, "subject_date", ",", "latitude", ",");
            CommonUtils.appendFour(sql, "longitude", ",", "altitude", ",");
            CommonUtils.appendFour(sql, "author", ",", "source", ",");
            CommonUtils.appendFour(sql, "source_url", ",", "source_app", ",");
            CommonUtils.appendFour(sql, "note_share_date", ",", "note_share_key", ",");
            CommonUtils.appendFour(sql, "task_date", ",", "task_complete_date", ",");
            CommonUtils.appendFour(sql, "task_due_date", ",", "place_name", ",");
            CommonUtils.appendFour(sql, "content_class", ",", "conflict_guid", ",");
            CommonUtils.appendFour(sql, "last_editor_id", ",", "state_mask", ",");
            CommonUtils.appendFour(sql, "titleQuality", ",", "note_restrictions", ",");
            CommonUtils.appendFour(sql, "last_viewed", ",", "size", ",");
            // The literal for title_num_val must not be NULL, since the 118 schema declares that
            // column NOT NULL DEFAULT 0.
            CommonUtils.appendFour(sql, "size_delta", ", NULL AS ", "string_group", ",  0 AS ");
            db.execSQL(sql.append("title_num_val").append(" FROM ").append("notes").append(";").toString());
            // Start time for the log line below, which reports wall-clock milliseconds for the
            // three UPDATE passes.
            long timeToStringGroup = System.currentTimeMillis();
            // Fill string_group from the lookup table, fall back to the upper-cased first title character,
            // then fill title_num_val from the title.
            StringBuilder groupUpdate = androidx.appcompat.app.a_2.appendExecAndStart(androidx.appcompat.app.a_2.builderOf("UPDATE ", newTable, " SET ",
                    "string_group", "="),
                    " ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(title, 1, 1) )", db,
                    "UPDATE ", newTable);
            // Second pass: rows still NULL after the lookup pass get their title's first character
            // upper-cased, so a title starting with q that has no lookup row gets Q. An empty
            // title yields an empty string here, since substr of an empty string is empty.
            CommonUtils.appendFour(groupUpdate, " SET ", "string_group", "=UPPER(substr(", "title");
            db.execSQL(groupUpdate.append(", 1, 1)) WHERE ").append("string_group").append(" IS NULL ").toString());
            // Third pass sets title_num_val to title * 1 across every row. The triggers apply the
            // same rule to new and retitled notes, so migrated rows sort the same way as rows
            // written later.
            StringBuilder numValUpdate = new StringBuilder();
            CommonUtils.appendFour(numValUpdate, " UPDATE ", newTable, " SET ", "title_num_val");
            CommonUtils.appendAndExecute(numValUpdate, "=", "title", " * 1", db);
            // Only the elapsed time is logged; no row counts are reported.
            LOGGER.log("Time to fill in string group column for notes table: " + (System.currentTimeMillis() - timeToStringGroup));
        } else if (oldVer == 119) {
            // 119 copies every 118 column, including the computed string_group and title_num_val,
            // and adds unjoined_nb_shard as NULL; the 119 schema gives that column no default and
            // no NOT NULL.
            StringBuilder sql = androidx.appcompat.app.a_2.builderOf("INSERT INTO ", newTable, " SELECT ", "guid", ",");
            CommonUtils.appendFour(sql, "notebook_guid", ",", "title", ",");
            CommonUtils.appendFour(sql, "content_length", ",", "content_hash", ",");
            CommonUtils.appendFour(sql, "created", ",", "updated", ",");
            CommonUtils.appendFour(sql, "deleted", ",", "is_active", ",");
            CommonUtils.appendFour(sql, "usn", ",", "cached", ",");
            CommonUtils.appendFour(sql, "dirty", ",", "city", ",");
            CommonUtils.appendFour(sql, "state", ",", "country", ",");
            CommonUtils.appendFour(sql, "subject_date", ",", "latitude", ",");
            CommonUtils.appendFour(sql, "longitude", ",", "altitude", ",");
            CommonUtils.appendFour(sql, "author", ",", "source", ",");
            CommonUtils.appendFour(sql, "source_url", ",", "source_app", ",");
            CommonUtils.appendFour(sql, "note_share_date", ",", "note_share_key", ",");
            CommonUtils.appendFour(sql, "task_date", ",", "task_complete_date", ",");
            CommonUtils.appendFour(sql, "task_due_date", ",", "place_name", ",");
            CommonUtils.appendFour(sql, "content_class", ",", "conflict_guid", ",");
            CommonUtils.appendFour(sql, "last_editor_id", ",", "state_mask", ",");
            CommonUtils.appendFour(sql, "titleQuality", ",", "note_restrictions", ",");
            CommonUtils.appendFour(sql, "last_viewed", ",", "size", ",");
            CommonUtils.appendFour(sql, "size_delta", ",", "string_group", ", ");
            // The NULL for unjoined_nb_shard is the value the column would hold anyway, since its
            // declaration has no default.
            CommonUtils.appendFour(sql, "title_num_val", ",  NULL AS ", "unjoined_nb_shard", " FROM ");
            ApiHelpers.appendAndExecSql(sql, "notes", ";", db);
        } else if (oldVer == 120) {
            // 120 keeps the 119 column list unchanged, copies every column including
            // unjoined_nb_shard, and then removes some of the copied rows.
            StringBuilder sql = androidx.appcompat.app.a_2.builderOf("INSERT INTO ", newTable, " SELECT ", "guid", ",");
            CommonUtils.appendFour(sql, "notebook_guid", ",", "title", ",");
            CommonUtils.appendFour(sql, "content_length", ",", "content_hash", ",");
            CommonUtils.appendFour(sql, "created", ",", "updated", ",");
            CommonUtils.appendFour(sql, "deleted", ",", "is_active", ",");
            CommonUtils.appendFour(sql, "usn", ",", "cached", ",");
            CommonUtils.appendFour(sql, "dirty", ",", "city", ",");
            CommonUtils.appendFour(sql, "state", ",", "country", ",");
            CommonUtils.appendFour(sql, "subject_date", ",", "latitude", ",");
            CommonUtils.appendFour(sql, "longitude", ",", "altitude", ",");
            CommonUtils.appendFour(sql, "author", ",", "source", ",");
            CommonUtils.appendFour(sql, "source_url", ",", "source_app", ",");
            CommonUtils.appendFour(sql, "note_share_date", ",", "note_share_key", ",");
            CommonUtils.appendFour(sql, "task_date", ",", "task_complete_date", ",");
            CommonUtils.appendFour(sql, "task_due_date", ",", "place_name", ",");
            CommonUtils.appendFour(sql, "content_class", ",", "conflict_guid", ",");
            CommonUtils.appendFour(sql, "last_editor_id", ",", "state_mask", ",");
            CommonUtils.appendFour(sql, "titleQuality", ",", "note_restrictions", ",");
            CommonUtils.appendFour(sql, "last_viewed", ",", "size", ",");
            CommonUtils.appendFour(sql, "size_delta", ",", "string_group", ", ");
            // Unlike the 119 step, unjoined_nb_shard is read from notes here, so the source table
            // must already have that column.
            CommonUtils.appendFour(sql, "title_num_val", ", ", "unjoined_nb_shard", " FROM ");
            // The INSERT must run before the DELETE is built and executed, since the DELETE works
            // on the rows just copied into newTable.
            StringBuilder deleteSql = BuilderExec.appendExecAndStart(sql, "notes", ";", db, "DELETE FROM ");
            // The DELETE removes from newTable each guid that has a note_attribs_map_data row with
            // key PUBLIC_SHARED_NOTE while its note_restrictions is 0. The join is an inner join,
            // so notes with no attribute rows stay. A guid with several matching attribute rows
            // appears more than once in the subquery, which IN treats as a single match.
            CommonUtils.appendFour(deleteSql, newTable, " WHERE ", "guid", " IN ( SELECT ");
            CommonUtils.appendFour(deleteSql, newTable, ".", "guid", " FROM ");
            CommonUtils.appendFour(deleteSql, newTable, " JOIN ", "note_attribs_map_data", " ON ");
            CommonUtils.appendFour(deleteSql, newTable, ".", "guid", "=");
            CommonUtils.appendFour(deleteSql, "note_attribs_map_data", ".", "guid", " WHERE ");
            // key is compared with a literal written into the SQL text, so the quote marks split
            // across these fragments must stay balanced.
            CommonUtils.appendFour(deleteSql, "key", "='", "PUBLIC_SHARED_NOTE", "' AND ");
            ApiHelpers.appendAndExecSql(deleteSql, "note_restrictions", "=0)", db);
        } else if (oldVer == 134) {
            // 134 copies every 120 column and adds highest_service_level as NULL, matching its
            // DEFAULT NULL in the newest schema.
            StringBuilder sql = androidx.appcompat.app.a_2.builderOf("INSERT INTO ", newTable, " SELECT ", "guid", ",");
            CommonUtils.appendFour(sql, "notebook_guid", ",", "title", ",");
            CommonUtils.appendFour(sql, "content_length", ",", "content_hash", ",");
            CommonUtils.appendFour(sql, "created", ",", "updated", ",");
            CommonUtils.appendFour(sql, "deleted", ",", "is_active", ",");
            CommonUtils.appendFour(sql, "usn", ",", "cached", ",");
            CommonUtils.appendFour(sql, "dirty", ",", "city", ",");
            CommonUtils.appendFour(sql, "state", ",", "country", ",");
            CommonUtils.appendFour(sql, "subject_date", ",", "latitude", ",");
            CommonUtils.appendFour(sql, "longitude", ",", "altitude", ",");
            CommonUtils.appendFour(sql, "author", ",", "source", ",");
            CommonUtils.appendFour(sql, "source_url", ",", "source_app", ",");
            CommonUtils.appendFour(sql, "note_share_date", ",", "note_share_key", ",");
            CommonUtils.appendFour(sql, "task_date", ",", "task_complete_date", ",");
            CommonUtils.appendFour(sql, "task_due_date", ",", "place_name", ",");
            CommonUtils.appendFour(sql, "content_class", ",", "conflict_guid", ",");
            CommonUtils.appendFour(sql, "last_editor_id", ",", "state_mask", ",");
            CommonUtils.appendFour(sql, "titleQuality", ",", "note_restrictions", ",");
            CommonUtils.appendFour(sql, "last_viewed", ",", "size", ",");
            CommonUtils.appendFour(sql, "size_delta", ",", "string_group", ", ");
            // highest_service_level is the only literal in this step; every other column is read
            // from notes as is.
            CommonUtils.appendFour(sql, "title_num_val", ", ", "unjoined_nb_shard", ",  NULL AS ");
            db.execSQL(sql.append("highest_service_level").append(" FROM ").append("notes").append(";").toString());
        } else {
            // When createTable accepted the version this throw comes later. For example, 125 falls
            // in createTable's 119-to-133 range, so notes_new exists but notes has not been
            // dropped and keeps its rows.
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVer);
        }
    }

    /**
     * Rebuilds notes for one step identified by oldVer. The step's schema comes from createTable,
     * the row copy from migrateRows, the triggers from addTriggers and the indices from
     * createIndices, all keyed on the same number. migrateRows accepts only 85, 86, 88, 97, 104,
     * 111, 118, 119, 120 and 134; any other value throws there or earlier in createTable.
     */
    public static void upgrade(SQLiteDatabase db, int oldVer) throws SQLException {
        // CREATE TABLE IF NOT EXISTS reuses a notes_new left from an earlier run, so the DELETE on
        // the next line empties it. Without that DELETE, leftover rows would collide on the guid
        // PRIMARY KEY during the copy.
        createTable(db, "notes_new", oldVer);
        db.execSQL("DELETE FROM notes_new;");
        migrateRows(db, "notes_new", oldVer);
        // Dropping notes also drops the indices and triggers attached to it. Indices that the
        // older createTable branches built on notes_new survive because they belong to notes_new.
        db.execSQL("DROP TABLE notes");
        // The rename must come before the next two calls because their statements name notes.
        db.execSQL("ALTER TABLE notes_new RENAME TO notes");
        // Triggers are added after the copy, so the INSERT ... SELECT does not fire them; for 118,
        // migrateRows fills the trigger-computed columns itself.
        addTriggers(db, oldVer);
        // For 118 and above, the indices are built last, after the rows are in place, so each
        // index is built once over the full table rather than updated row by row during the copy.
        createIndices(db, oldVer);
    }

    /**
     * Creates newName with the 141 schema, which createTable resolves to its 134-and-above branch,
     * then runs addTriggers and createIndices for 141. Those two calls name the table notes, so
     * the triggers and indices they install attach to notes whatever newName is.
     */
    public static void createTable(SQLiteDatabase db, String newName) throws SQLException {
        createTable(db, newName, 141);
        addTriggers(db, 141);
        createIndices(db, 141);
    }

    /**
     * Emits the CREATE TABLE for the schema of lastVersion and, for 85 through 111, also builds
     * that schema's indices on newName. Matching runs top to bottom: 134 and above, then 119 to
     * 133, then the exact values 85, 86, 88, 97, 104, 111 and 118; any other value throws. Each
     * branch's column order is the order migrateRows must reproduce for the same number.
     */
    private static void createTable(SQLiteDatabase db, String newName, int lastVersion) throws SQLException {
        StringBuilder sql;
        if (lastVersion >= 134) {
            // SQLite does not check lengths on type names such as VARCHAR(36) and char(16); they
            // give the column text affinity, so longer values are stored as given. guid, as a
            // non-integer PRIMARY KEY, is backed by a unique index, so a duplicate guid makes an
            // INSERT fail.
            sql = androidx.appcompat.app.a_2.builderOf("CREATE TABLE IF NOT EXISTS ", newName, " (", "guid", " VARCHAR(36) PRIMARY KEY,");
            CommonUtils.appendFour(sql, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            CommonUtils.appendFour(sql, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            CommonUtils.appendFour(sql, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            CommonUtils.appendFour(sql, "state", " TEXT,", "country", " TEXT,");
            CommonUtils.appendFour(sql, "subject_date", " INTEGER,", "latitude", " REAL,");
            CommonUtils.appendFour(sql, "longitude", " REAL,", "altitude", " REAL,");
            CommonUtils.appendFour(sql, "author", " TEXT,", "source", " TEXT,");
            CommonUtils.appendFour(sql, "source_url", " TEXT,", "source_app", " TEXT,");
            CommonUtils.appendFour(sql, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
            CommonUtils.appendFour(sql, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            CommonUtils.appendFour(sql, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            CommonUtils.appendFour(sql, "content_class", " TEXT,", "conflict_guid", " TEXT,");
            // last_editor_id is NOT NULL with DEFAULT 0, so an insert that leaves it out stores 0
            // instead of failing; state_mask has a default but allows NULL.
            CommonUtils.appendFour(sql, "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ", "state_mask", " INTEGER DEFAULT 0,");
            c_2.appendWithNumber(sql, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            CommonUtils.appendFour(sql, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, ");
            CommonUtils.appendFour(sql, "size", " INTEGER NOT NULL DEFAULT 0, ", "size_delta", " INTEGER NOT NULL DEFAULT 0, ");
            // title_num_val declares no type, which in SQLite means no type affinity: the value
            // produced by title * 1 is stored as it is, integer or real, with no conversion.
            CommonUtils.appendFour(sql, "string_group", " TEXT, ", "title_num_val", " NOT NULL DEFAULT 0, ");
            // highest_service_level appears only in this branch, so only the 134-and-above schema
            // has it.
            db.execSQL(sql.append("unjoined_nb_shard").append(" TEXT, ").append("highest_service_level").append(" INTEGER DEFAULT NULL);").toString());
        } else if (lastVersion >= 119) {
            sql = androidx.appcompat.app.a_2.builderOf("CREATE TABLE IF NOT EXISTS ", newName, " (", "guid", " VARCHAR(36) PRIMARY KEY,");
            CommonUtils.appendFour(sql, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            CommonUtils.appendFour(sql, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            CommonUtils.appendFour(sql, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            CommonUtils.appendFour(sql, "state", " TEXT,", "country", " TEXT,");
            CommonUtils.appendFour(sql, "subject_date", " INTEGER,", "latitude", " REAL,");
            CommonUtils.appendFour(sql, "longitude", " REAL,", "altitude", " REAL,");
            CommonUtils.appendFour(sql, "author", " TEXT,", "source", " TEXT,");
            CommonUtils.appendFour(sql, "source_url", " TEXT,", "source_app", " TEXT,");
            CommonUtils.appendFour(sql, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
            CommonUtils.appendFour(sql, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            CommonUtils.appendFour(sql, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            CommonUtils.appendFour(sql, "content_class", " TEXT,", "conflict_guid", " TEXT,");
            CommonUtils.appendFour(sql, "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ", "state_mask", " INTEGER DEFAULT 0,");
            c_2.appendWithNumber(sql, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            CommonUtils.appendFour(sql, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, ");
            CommonUtils.appendFour(sql, "size", " INTEGER NOT NULL DEFAULT 0, ", "size_delta", " INTEGER NOT NULL DEFAULT 0, ");
            CommonUtils.appendFour(sql, "string_group", " TEXT, ", "title_num_val", " NOT NULL DEFAULT 0, ");
            ApiHelpers.appendAndExecSql(sql, "unjoined_nb_shard", " TEXT);", db);
        } else if (lastVersion == 85) {
            sql = androidx.appcompat.app.a_2.builderOf("CREATE TABLE IF NOT EXISTS ", newName, " (", "guid", " VARCHAR(36) PRIMARY KEY,");
            CommonUtils.appendFour(sql, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            CommonUtils.appendFour(sql, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            CommonUtils.appendFour(sql, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            CommonUtils.appendFour(sql, "state", " TEXT,", "country", " TEXT,");
            CommonUtils.appendFour(sql, "subject_date", " INTEGER,", "latitude", " REAL,");
            CommonUtils.appendFour(sql, "longitude", " REAL,", "altitude", " REAL,");
            CommonUtils.appendFour(sql, "author", " TEXT,", "source", " TEXT,");
            CommonUtils.appendFour(sql, "source_url", " TEXT,", "source_app", " TEXT,");
            CommonUtils.appendFour(sql, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
            CommonUtils.appendFour(sql, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            CommonUtils.appendFour(sql, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            db.execSQL(sql.append("content_class").append(" TEXT,").append("state_mask").append(" INTEGER DEFAULT 0);").toString());
            // Index names are global across the database schema, so any index of the same name is
            // dropped first and these indices are then built on newName.
            db.execSQL("DROP INDEX IF EXISTS notes_notebook_guid");
            // newName is concatenated straight into the statement, so it has to be a plain table
            // name such as notes_new.
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON " + newName + " (notebook_guid);");
            db.execSQL("DROP INDEX IF EXISTS notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON " + newName + " (content_class);");
        } else if (lastVersion == 86) {
            sql = androidx.appcompat.app.a_2.builderOf("CREATE TABLE IF NOT EXISTS ", newName, " (", "guid", " VARCHAR(36) PRIMARY KEY,");
            CommonUtils.appendFour(sql, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            CommonUtils.appendFour(sql, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            CommonUtils.appendFour(sql, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            CommonUtils.appendFour(sql, "state", " TEXT,", "country", " TEXT,");
            CommonUtils.appendFour(sql, "subject_date", " INTEGER,", "latitude", " REAL,");
            CommonUtils.appendFour(sql, "longitude", " REAL,", "altitude", " REAL,");
            CommonUtils.appendFour(sql, "author", " TEXT,", "source", " TEXT,");
            CommonUtils.appendFour(sql, "source_url", " TEXT,", "source_app", " TEXT,");
            CommonUtils.appendFour(sql, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
            CommonUtils.appendFour(sql, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            CommonUtils.appendFour(sql, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            CommonUtils.appendFour(sql, "content_class", " TEXT,", "conflict_guid", " TEXT,");
            // The fragments that follow close the CREATE TABLE with state_mask and then pair each
            // index name with DROP INDEX IF EXISTS before its CREATE INDEX, for the same reason
            // given in the 85 branch.
            StringBuilder append = androidx.appcompat.app.a_2.appendExecAndStart(BuilderExec.appendExecAndStart(sql, "state_mask",
                    " INTEGER DEFAULT 0);", db, "DROP INDEX IF EXISTS "), "notes_notebook_guid", db,
                    "CREATE INDEX IF NOT EXISTS ", "notes_notebook_guid");
            CommonUtils.appendFour(append, " ON ", newName, " (", "notebook_guid");
            db.execSQL(append.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
            append = new StringBuilder();
            CommonUtils.appendFour(append, "CREATE INDEX IF NOT EXISTS ", "notes_content_class", " ON ", newName);
            db.execSQL(append.append(" (").append("content_class").append(");").toString());
            // The city index is assembled from the pieces here and on the next line; notes_state
            // and notes_country follow the same drop-then-create pattern.
            append = BuilderExec.appendExecAndStart(new StringBuilder(), "DROP INDEX IF EXISTS ", "notes_city", db, "CREATE INDEX IF NOT EXISTS ");
            CommonUtils.appendFour(append, "notes_city", " ON ", newName, " (");
            append = androidx.appcompat.app.a_2.appendExecAndStart(BuilderExec.appendExecAndStart(append, "city", ");", db,
                    "DROP INDEX IF EXISTS "), "notes_state", db, "CREATE INDEX IF NOT EXISTS ", "notes_state");
            CommonUtils.appendFour(append, " ON ", newName, " (", "state");
            db.execSQL(append.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
            append = new StringBuilder();
            CommonUtils.appendFour(append, "CREATE INDEX IF NOT EXISTS ", "notes_country", " ON ", newName);
            CommonUtils.appendAndExecute(append, " (", "country", ");", db);
        } else if (lastVersion == 88) {
            sql = androidx.appcompat.app.a_2.builderOf("CREATE TABLE IF NOT EXISTS ", newName, " (", "guid", " VARCHAR(36) PRIMARY KEY,");
            CommonUtils.appendFour(sql, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            CommonUtils.appendFour(sql, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            CommonUtils.appendFour(sql, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            CommonUtils.appendFour(sql, "state", " TEXT,", "country", " TEXT,");
            CommonUtils.appendFour(sql, "subject_date", " INTEGER,", "latitude", " REAL,");
            CommonUtils.appendFour(sql, "longitude", " REAL,", "altitude", " REAL,");
            CommonUtils.appendFour(sql, "author", " TEXT,", "source", " TEXT,");
            CommonUtils.appendFour(sql, "source_url", " TEXT,", "source_app", " TEXT,");
            CommonUtils.appendFour(sql, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
            CommonUtils.appendFour(sql, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            CommonUtils.appendFour(sql, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            CommonUtils.appendFour(sql, "content_class", " TEXT,", "conflict_guid", " TEXT,");
            CommonUtils.appendFour(sql, "state_mask", " INTEGER DEFAULT 0,", "titleQuality", " INTEGER DEFAULT ");
            // The -1 becomes the DEFAULT literal, so rows inserted without titleQuality read back
            // -1.
            db.execSQL(sql.append(-1).append(");").toString());
            sql = androidx.appcompat.app.a_2.appendExecAndStart(new StringBuilder().append("DROP INDEX IF EXISTS "), "notes_notebook_guid", db, "CREATE INDEX IF NOT EXISTS ", "notes_notebook_guid");
            CommonUtils.appendFour(sql, " ON ", newName, " (", "notebook_guid");
            db.execSQL(sql.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
            sql = new StringBuilder();
            CommonUtils.appendFour(sql, "CREATE INDEX IF NOT EXISTS ", "notes_content_class", " ON ", newName);
            db.execSQL(sql.append(" (").append("content_class").append(");").toString());
            sql = BuilderExec.appendExecAndStart(new StringBuilder(), "DROP INDEX IF EXISTS ", "notes_city", db, "CREATE INDEX IF NOT EXISTS ");
            CommonUtils.appendFour(sql, "notes_city", " ON ", newName, " (");
            sql = androidx.appcompat.app.a_2.appendExecAndStart(BuilderExec.appendExecAndStart(sql, "city", ");", db,
                    "DROP INDEX IF EXISTS "), "notes_state", db, "CREATE INDEX IF NOT EXISTS ", "notes_state");
            CommonUtils.appendFour(sql, " ON ", newName, " (", "state");
            db.execSQL(sql.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
            sql = new StringBuilder();
            CommonUtils.appendFour(sql, "CREATE INDEX IF NOT EXISTS ", "notes_country", " ON ", newName);
            CommonUtils.appendAndExecute(sql, " (", "country", ");", db);
        } else if (lastVersion == 97) {
            sql = androidx.appcompat.app.a_2.builderOf("CREATE TABLE IF NOT EXISTS ", newName, " (", "guid", " VARCHAR(36) PRIMARY KEY,");
            CommonUtils.appendFour(sql, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            CommonUtils.appendFour(sql, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            CommonUtils.appendFour(sql, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            CommonUtils.appendFour(sql, "state", " TEXT,", "country", " TEXT,");
            CommonUtils.appendFour(sql, "subject_date", " INTEGER,", "latitude", " REAL,");
            CommonUtils.appendFour(sql, "longitude", " REAL,", "altitude", " REAL,");
            CommonUtils.appendFour(sql, "author", " TEXT,", "source", " TEXT,");
            CommonUtils.appendFour(sql, "source_url", " TEXT,", "source_app", " TEXT,");
            CommonUtils.appendFour(sql, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
            CommonUtils.appendFour(sql, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            CommonUtils.appendFour(sql, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            CommonUtils.appendFour(sql, "content_class", " TEXT,", "conflict_guid", " TEXT,");
            CommonUtils.appendFour(sql, "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ", "state_mask", " INTEGER DEFAULT 0,");
            c_2.appendWithNumber(sql, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            sql = androidx.appcompat.app.a_2.appendExecAndStart(BuilderExec.appendExecAndStart(sql, "note_restrictions",
                    " INTEGER NOT NULL DEFAULT 0 );", db, "DROP INDEX IF EXISTS "), "notes_notebook_guid",
                    db, "CREATE INDEX IF NOT EXISTS ", "notes_notebook_guid");
            CommonUtils.appendFour(sql, " ON ", newName, " (", "notebook_guid");
            db.execSQL(sql.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
            sql = new StringBuilder();
            CommonUtils.appendFour(sql, "CREATE INDEX IF NOT EXISTS ", "notes_content_class", " ON ", newName);
            db.execSQL(sql.append(" (").append("content_class").append(");").toString());
            sql = BuilderExec.appendExecAndStart(new StringBuilder(), "DROP INDEX IF EXISTS ", "notes_city", db, "CREATE INDEX IF NOT EXISTS ");
            CommonUtils.appendFour(sql, "notes_city", " ON ", newName, " (");
            sql = androidx.appcompat.app.a_2.appendExecAndStart(BuilderExec.appendExecAndStart(sql, "city", ");", db,
                    "DROP INDEX IF EXISTS "), "notes_state", db, "CREATE INDEX IF NOT EXISTS ", "notes_state");
            CommonUtils.appendFour(sql, " ON ", newName, " (", "state");
            db.execSQL(sql.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
            sql = new StringBuilder();
            CommonUtils.appendFour(sql, "CREATE INDEX IF NOT EXISTS ", "notes_country", " ON ", newName);
            CommonUtils.appendAndExecute(sql, " (", "country", ");", db);
        } else if (lastVersion == 104) {
            sql = androidx.appcompat.app.a_2.builderOf("CREATE TABLE IF NOT EXISTS ", newName, " (", "guid", " VARCHAR(36) PRIMARY KEY,");
            CommonUtils.appendFour(sql, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            CommonUtils.appendFour(sql, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            CommonUtils.appendFour(sql, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            CommonUtils.appendFour(sql, "state", " TEXT,", "country", " TEXT,");
            CommonUtils.appendFour(sql, "subject_date", " INTEGER,", "latitude", " REAL,");
            CommonUtils.appendFour(sql, "longitude", " REAL,", "altitude", " REAL,");
            CommonUtils.appendFour(sql, "author", " TEXT,", "source", " TEXT,");
            CommonUtils.appendFour(sql, "source_url", " TEXT,", "source_app", " TEXT,");
            CommonUtils.appendFour(sql, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
            CommonUtils.appendFour(sql, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            CommonUtils.appendFour(sql, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            CommonUtils.appendFour(sql, "content_class", " TEXT,", "conflict_guid", " TEXT,");
            CommonUtils.appendFour(sql, "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ", "state_mask", " INTEGER DEFAULT 0,");
            c_2.appendWithNumber(sql, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            db.execSQL(sql.append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ").append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0 );").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
            sql = new StringBuilder();
            sql.append("CREATE INDEX IF NOT EXISTS ");
            CommonUtils.appendFour(sql, "notes_notebook_guid", " ON ", newName, " (");
            sql = androidx.appcompat.app.a_2.appendExecAndStart(BuilderExec.appendExecAndStart(sql, "notebook_guid", ");", db,
                    "DROP INDEX IF EXISTS "), "notes_content_class", db, "CREATE INDEX IF NOT EXISTS ",
                    "notes_content_class");
            CommonUtils.appendFour(sql, " ON ", newName, " (", "content_class");
            db.execSQL(sql.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
            sql = new StringBuilder();
            CommonUtils.appendFour(sql, "CREATE INDEX IF NOT EXISTS ", "notes_city", " ON ", newName);
            db.execSQL(sql.append(" (").append("city").append(");").toString());
            sql = BuilderExec.appendExecAndStart(new StringBuilder(), "DROP INDEX IF EXISTS ", "notes_state", db, "CREATE INDEX IF NOT EXISTS ");
            CommonUtils.appendFour(sql, "notes_state", " ON ", newName, " (");
            sql = androidx.appcompat.app.a_2.appendExecAndStart(BuilderExec.appendExecAndStart(sql, "state", ");", db,
                    "DROP INDEX IF EXISTS "), "notes_country", db, "CREATE INDEX IF NOT EXISTS ", "notes_country");
            CommonUtils.appendFour(sql, " ON ", newName, " (", "country");
            db.execSQL(sql.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_updated").toString());
            sql = new StringBuilder();
            CommonUtils.appendFour(sql, "CREATE INDEX IF NOT EXISTS ", "notes_updated", " ON ", newName);
            // This notes_updated covers updated alone; from 118 on, createIndices replaces it with
            // a composite key, which is why that method drops it before creating.
            db.execSQL(sql.append(" (").append("updated").append(");").toString());
            sql = BuilderExec.appendExecAndStart(new StringBuilder(), "DROP INDEX IF EXISTS ", "notes_created", db, "CREATE INDEX IF NOT EXISTS ");
            CommonUtils.appendFour(sql, "notes_created", " ON ", newName, " (");
            ApiHelpers.appendAndExecSql(sql, "created", ");", db);
        } else if (lastVersion == 111) {
            sql = androidx.appcompat.app.a_2.builderOf("CREATE TABLE IF NOT EXISTS ", newName, " (", "guid", " VARCHAR(36) PRIMARY KEY,");
            CommonUtils.appendFour(sql, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            CommonUtils.appendFour(sql, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            CommonUtils.appendFour(sql, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            CommonUtils.appendFour(sql, "state", " TEXT,", "country", " TEXT,");
            CommonUtils.appendFour(sql, "subject_date", " INTEGER,", "latitude", " REAL,");
            CommonUtils.appendFour(sql, "longitude", " REAL,", "altitude", " REAL,");
            CommonUtils.appendFour(sql, "author", " TEXT,", "source", " TEXT,");
            CommonUtils.appendFour(sql, "source_url", " TEXT,", "source_app", " TEXT,");
            CommonUtils.appendFour(sql, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
            CommonUtils.appendFour(sql, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            CommonUtils.appendFour(sql, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            CommonUtils.appendFour(sql, "content_class", " TEXT,", "conflict_guid", " TEXT,");
            CommonUtils.appendFour(sql, "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ", "state_mask", " INTEGER DEFAULT 0,");
            c_2.appendWithNumber(sql, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            CommonUtils.appendFour(sql, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, ");
            db.execSQL(sql.append("size").append(" INTEGER NOT NULL DEFAULT 0, ").append("size_delta").append(" INTEGER NOT NULL DEFAULT 0 );").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
            sql = new StringBuilder();
            sql.append("CREATE INDEX IF NOT EXISTS ");
            CommonUtils.appendFour(sql, "notes_notebook_guid", " ON ", newName, " (");
            sql = androidx.appcompat.app.a_2.appendExecAndStart(BuilderExec.appendExecAndStart(sql, "notebook_guid", ");", db,
                    "DROP INDEX IF EXISTS "), "notes_content_class", db, "CREATE INDEX IF NOT EXISTS ",
                    "notes_content_class");
            CommonUtils.appendFour(sql, " ON ", newName, " (", "content_class");
            db.execSQL(sql.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
            sql = new StringBuilder();
            CommonUtils.appendFour(sql, "CREATE INDEX IF NOT EXISTS ", "notes_city", " ON ", newName);
            db.execSQL(sql.append(" (").append("city").append(");").toString());
            sql = BuilderExec.appendExecAndStart(new StringBuilder(), "DROP INDEX IF EXISTS ", "notes_state", db, "CREATE INDEX IF NOT EXISTS ");
            CommonUtils.appendFour(sql, "notes_state", " ON ", newName, " (");
            sql = androidx.appcompat.app.a_2.appendExecAndStart(BuilderExec.appendExecAndStart(sql, "state", ");", db,
                    "DROP INDEX IF EXISTS "), "notes_country", db, "CREATE INDEX IF NOT EXISTS ", "notes_country");
            CommonUtils.appendFour(sql, " ON ", newName, " (", "country");
            db.execSQL(sql.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_updated").toString());
            sql = new StringBuilder();
            CommonUtils.appendFour(sql, "CREATE INDEX IF NOT EXISTS ", "notes_updated", " ON ", newName);
            db.execSQL(sql.append(" (").append("updated").append(");").toString());
            sql = BuilderExec.appendExecAndStart(new StringBuilder(), "DROP INDEX IF EXISTS ", "notes_created", db, "CREATE INDEX IF NOT EXISTS ");
            CommonUtils.appendFour(sql, "notes_created", " ON ", newName, " (");
            sql = androidx.appcompat.app.a_2.appendExecAndStart(BuilderExec.appendExecAndStart(sql, "created", ");", db,
                    "DROP INDEX IF EXISTS "), "notes_size", db, "CREATE INDEX IF NOT EXISTS ", "notes_size");
            CommonUtils.appendFour(sql, " ON ", newName, " (", "size");
            b_2.appendAndExec(sql, ");", db);
        } else if (lastVersion == 118) {
            sql = androidx.appcompat.app.a_2.builderOf("CREATE TABLE IF NOT EXISTS ", newName, " (", "guid", " VARCHAR(36) PRIMARY KEY,");
            CommonUtils.appendFour(sql, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            CommonUtils.appendFour(sql, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            CommonUtils.appendFour(sql, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            CommonUtils.appendFour(sql, "state", " TEXT,", "country", " TEXT,");
            CommonUtils.appendFour(sql, "subject_date", " INTEGER,", "latitude", " REAL,");
            CommonUtils.appendFour(sql, "longitude", " REAL,", "altitude", " REAL,");
            CommonUtils.appendFour(sql, "author", " TEXT,", "source", " TEXT,");
            CommonUtils.appendFour(sql, "source_url", " TEXT,", "source_app", " TEXT,");
            CommonUtils.appendFour(sql, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
            CommonUtils.appendFour(sql, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            CommonUtils.appendFour(sql, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            CommonUtils.appendFour(sql, "content_class", " TEXT,", "conflict_guid", " TEXT,");
            CommonUtils.appendFour(sql, "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ", "state_mask", " INTEGER DEFAULT 0,");
            c_2.appendWithNumber(sql, "titleQuality", " INTEGER DEFAULT (", -1, "),");
            CommonUtils.appendFour(sql, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, ");
            CommonUtils.appendFour(sql, "size", " INTEGER NOT NULL DEFAULT 0, ", "size_delta", " INTEGER NOT NULL DEFAULT 0, ");
            // Rows copied into this schema get string_group and title_num_val from the UPDATE
            // passes in migrateRows, not from these defaults.
            db.execSQL(sql.append("string_group").append(" TEXT, ").append("title_num_val").append(" NOT NULL DEFAULT 0);").toString());
        } else if (lastVersion == 119) {
            sql = androidx.appcompat.app.a_2.builderOf("CREATE TABLE IF NOT EXISTS ", newName, " (", "guid", " VARCHAR(36) PRIMARY KEY,");
            CommonUtils.appendFour(sql, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            CommonUtils.appendFour(sql, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            CommonUtils.appendFour(sql, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            CommonUtils.appendFour(sql, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            CommonUtils.appendFour(sql, "state", " TEXT,", "country", " TEXT,");
            CommonUtils.appendFour(sql, "subject_date", " INTEGER,", "latitude", " REAL,");
            CommonUtils.appendFour(sql, "longitude", " REAL,", "altitude", " REAL,");
            CommonUtils.appendFour(sql, "author", " TEXT,", "source", " TEXT,");
            CommonUtils.appendFour(sql, "source_url", " TEXT,", "source_app", " TEXT,");
            CommonUtils.appendFour(sql, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
            CommonUtils.appendFour(sql, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            CommonUtils.appendFour(sql, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            CommonUtils.appendFour(sql, "content_class", " TEXT,", "conflict_guid", " TEXT,");
            CommonUtils.appendFour(sql, "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ", "state_mask", " INTEGER DEFAULT 0,");
            c_2.appendWithNumber(sql, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            CommonUtils.appendFour(sql, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, ");
            CommonUtils.appendFour(sql, "size", " INTEGER NOT NULL DEFAULT 0, ", "size_delta", " INTEGER NOT NULL DEFAULT 0, ");
            CommonUtils.appendFour(sql, "string_group", " TEXT, ", "title_num_val", " NOT NULL DEFAULT 0, ");
            ApiHelpers.appendAndExecSql(sql, "unjoined_nb_shard", " TEXT);", db);
        } else {
            // Reached for versions below 119 other than the seven listed, such as 90 or 112. The
            // throw comes before any statement of this call has run, so upgrade stops without
            // creating notes_new.
            throw new RuntimeException("Please write the upgrade routine for version:" + lastVersion);
        }
    }
}
