/*
 * Builds SQL text for a shared space's members, notebooks and notes. Four functions put their
 * argument straight into the statement, doubling single quotes in the guid ones. The other eight
 * return templates that the init block fills once with String.format, leaving ? placeholders for
 * the caller to bind in order. The templates come in plain/active pairs that differ only by one
 * extra is_active condition, so the active form always takes one more bound value.
 */
package app.cydavo

object SpaceSql {
    /**
     * Each template field is assigned once in init and only read afterwards, by the matching
     * getter below.
     */
    private var notebookNoteCountsFormat: String
    private var notebookNoteCountsActiveFormat: String
    private val notebooksFormat: String
    private val activeNotebooksFormat: String
    private val spaceNotesFormat: String
    private val spaceNotesActiveFormat: String
    private var notebookNotesActiveFormat: String
    private var notebookNotesFormat: String

    /**
     * Counts distinct active members (is_active=1) of the space. The guid is quoted inline with
     * each ' doubled, so a'b becomes 'a''b'.
     */
    fun countSpaceMembers(spaceGuid: String) = "SELECT COUNT(DISTINCT user_id) FROM co_space_member WHERE space_id='${spaceGuid.replace("'", "''")}' AND is_active=1;"

    /**
     * The Int is written inside quotes, so userId 7 yields WHERE user_id='7'.
     */
    fun userNameQuery(userId: Int) = "SELECT user_name FROM co_space_member WHERE user_id='$userId';"

    /**
     * Produces the same text as userNameQuery, built by concatenation.
     */
    fun userNameQueryAlt(userId: Int) = "SELECT user_name FROM co_space_member WHERE user_id='" + userId + "';"

    /**
     * Counts distinct active notebook guids in the space, quoting the guid the same way as
     * countSpaceMembers.
     */
    fun countSpaceNotebooks(spaceGuid: String) = "SELECT COUNT(DISTINCT guid) FROM co_space_notebook WHERE space_id='${spaceGuid.replace("'", "''")}' AND is_active=1;"

    /**
     * Gives the note count per notebook of a space and takes one bound value, the space id. The
     * inner join drops entries with no row in notes, and notes with a null or empty notebook guid
     * are not counted.
     */
    fun notebookNoteCountQuery(): String {
        return notebookNoteCountsFormat
    }

    /**
     * Adds a filter on the note's is_active, so bind the space id first and then the is_active
     * value.
     */
    fun activeNotebookNoteCountQuery(): String {
        return notebookNoteCountsActiveFormat
    }

    /**
     * Lists a space's notebooks with the space name and member count, and takes one bound value,
     * the space id. Because of the LEFT JOINs, a notebook with no matching space or members still
     * appears, with a null name and a count of 0.
     */
    fun notebookQuery(): String {
        return notebooksFormat
    }

    /**
     * Bind the space id first and then the notebook is_active value.
     */
    fun activeNotebookQuery(): String {
        return activeNotebooksFormat
    }

    /**
     * Lists the notes of one notebook and takes one bound value, the notebook guid.
     */
    fun notebookNotesQuery(): String {
        return notebookNotesFormat
    }

    /**
     * Bind the notebook guid first and then the note is_active value.
     */
    fun notebookNotesActiveQuery(): String {
        return notebookNotesActiveFormat
    }

    /**
     * Lists a space's notes that sit outside notebooks; bind the space id first and then a
     * notebook is_active value. A note is kept when its notebook guid is null, empty, or matches
     * no notebook with that is_active.
     */
    fun spaceNotesQuery(): String {
        return spaceNotesFormat
    }

    /**
     * Takes three bound values in this order: the space id, the note is_active and the notebook
     * is_active.
     */
    fun spaceNotesActiveQuery(): String {
        return spaceNotesActiveFormat
    }

    /**
     * Runs once, before any getter can return a template. Each String.format fills the %s slots in
     * order, and an empty argument removes that filter from the SQL.
     */
    init {
        // The one slot comes right after space_id=?, so the empty string leaves the space id as
        // the only parameter.
        notebookNoteCountsFormat = String.format(
            "SELECT co_space_note.space_notebook_guid, COUNT(DISTINCT co_space_note.guid) AS notebook_note_count FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE co_space_note.space_id=? %s AND co_space_note.space_notebook_guid IS NOT NULL AND co_space_note.space_notebook_guid <> ''GROUP BY co_space_note.space_notebook_guid;",
            ""
        )

        // Filling the slot with the is_active clause adds the second ?, which comes right after
        // the space id.
        notebookNoteCountsActiveFormat = String.format(
            "SELECT co_space_note.space_notebook_guid, COUNT(DISTINCT co_space_note.guid) AS notebook_note_count FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE co_space_note.space_id=? %s AND co_space_note.space_notebook_guid IS NOT NULL AND co_space_note.space_notebook_guid <> ''GROUP BY co_space_note.space_notebook_guid;",
            "AND co_space_note.is_active=?"
        )

        // COUNT(DISTINCT co_space_member.user_id) is grouped per notebook guid, so every notebook
        // of the space reports the member count of that whole space.
        activeNotebooksFormat = String.format(
            "SELECT co_space_notebook.guid AS notebook_guid, co_space_notebook.space_id AS notebook_space_id, co_space_notebook.name AS notebook_name, co_space_notebook.update_time AS notebook_update_time, co_space_notebook.create_time AS notebook_create_time, co_space_notebook.has_outer AS notebook_has_outer, co_space_notebook.create_user_id, co_space_notebook.update_user_id, co_space.name AS note_space_name, COUNT(DISTINCT co_space_member.user_id) AS notebook_member_count FROM co_space_notebook LEFT JOIN co_space ON co_space_notebook.space_id=co_space.guid LEFT JOIN co_space_member ON co_space_notebook.space_id=co_space_member.space_id WHERE co_space_notebook.space_id=? %s GROUP BY co_space_notebook.guid;",
            "AND co_space_notebook.is_active=?"
        )

        notebooksFormat = String.format(
            "SELECT co_space_notebook.guid AS notebook_guid, co_space_notebook.space_id AS notebook_space_id, co_space_notebook.name AS notebook_name, co_space_notebook.update_time AS notebook_update_time, co_space_notebook.create_time AS notebook_create_time, co_space_notebook.has_outer AS notebook_has_outer, co_space_notebook.create_user_id, co_space_notebook.update_user_id, co_space.name AS note_space_name, COUNT(DISTINCT co_space_member.user_id) AS notebook_member_count FROM co_space_notebook LEFT JOIN co_space ON co_space_notebook.space_id=co_space.guid LEFT JOIN co_space_member ON co_space_notebook.space_id=co_space_member.space_id WHERE co_space_notebook.space_id=? %s GROUP BY co_space_notebook.guid;",
            ""
        )

        // The slots are, in order: the column compared with the first ?, an optional note
        // is_active filter, and the notebook-exclusion clause. total_user_count adds
        // outer_user_count to the distinct members of the note's space, so 2 outer users and 3
        // members give 5. GROUP BY note guid merges the rows that the member join multiplies.
        spaceNotesFormat = String.format(
            "SELECT co_space_note.guid AS note_guid, co_space_note.space_id AS note_space_guid, co_space_note.has_outer_user AS has_outer_user, co_space_note.outer_user_count+COUNT(DISTINCT co_space_member.user_id) AS total_user_count, co_space.name AS note_space_name, notes.title AS note_title,notes.created AS note_create_time, notes.updated AS note_update_time, notes.dirty AS note_status, notes.state_mask AS note_status_mask, notes.task_due_date AS reminder_due_date, notes.task_complete_date AS reminder_complete_date, notes.task_date AS reminder_order, snippets_table.mime_type AS note_mime_type, snippets_table.snippet AS note_snippet, resources.guid AS note_resource_id, resources.usn AS note_resource_usn FROM co_space_note JOIN notes ON notes.guid=co_space_note.guid LEFT JOIN co_space ON co_space_note.space_id=co_space.guid LEFT JOIN co_space_member ON co_space.guid=co_space_member.space_id LEFT JOIN snippets_table ON snippets_table.note_guid=co_space_note.guid LEFT JOIN resources ON resources.note_guid=co_space_note.guid AND resources.mime=note_mime_type WHERE %s=? %s %s GROUP BY co_space_note.guid;",
            "co_space_note.space_id", "",
            "AND (co_space_note.space_notebook_guid IS NULL OR co_space_note.space_notebook_guid='' OR co_space_note.space_notebook_guid NOT IN (SELECT co_space_notebook.guid FROM co_space_notebook WHERE co_space_note.space_notebook_guid=co_space_notebook.guid AND co_space_notebook.is_active=?))"
        )

        // Same as spaceNotesFormat, but with the note is_active filter placed between the space id
        // and the notebook is_active parameters.
        spaceNotesActiveFormat = String.format(
            "SELECT co_space_note.guid AS note_guid, co_space_note.space_id AS note_space_guid, co_space_note.has_outer_user AS has_outer_user, co_space_note.outer_user_count+COUNT(DISTINCT co_space_member.user_id) AS total_user_count, co_space.name AS note_space_name, notes.title AS note_title,notes.created AS note_create_time, notes.updated AS note_update_time, notes.dirty AS note_status, notes.state_mask AS note_status_mask, notes.task_due_date AS reminder_due_date, notes.task_complete_date AS reminder_complete_date, notes.task_date AS reminder_order, snippets_table.mime_type AS note_mime_type, snippets_table.snippet AS note_snippet, resources.guid AS note_resource_id, resources.usn AS note_resource_usn FROM co_space_note JOIN notes ON notes.guid=co_space_note.guid LEFT JOIN co_space ON co_space_note.space_id=co_space.guid LEFT JOIN co_space_member ON co_space.guid=co_space_member.space_id LEFT JOIN snippets_table ON snippets_table.note_guid=co_space_note.guid LEFT JOIN resources ON resources.note_guid=co_space_note.guid AND resources.mime=note_mime_type WHERE %s=? %s %s GROUP BY co_space_note.guid;",
            "co_space_note.space_id", "AND co_space_note.is_active=?",
            "AND (co_space_note.space_notebook_guid IS NULL OR co_space_note.space_notebook_guid='' OR co_space_note.space_notebook_guid NOT IN (SELECT co_space_notebook.guid FROM co_space_notebook WHERE co_space_note.space_notebook_guid=co_space_notebook.guid AND co_space_notebook.is_active=?))"
        )

        // Compares the first ? with the notebook guid instead of the space id and leaves the
        // exclusion slot empty.
        notebookNotesActiveFormat = String.format(
            "SELECT co_space_note.guid AS note_guid, co_space_note.space_id AS note_space_guid, co_space_note.has_outer_user AS has_outer_user, co_space_note.outer_user_count+COUNT(DISTINCT co_space_member.user_id) AS total_user_count, co_space.name AS note_space_name, notes.title AS note_title,notes.created AS note_create_time, notes.updated AS note_update_time, notes.dirty AS note_status, notes.state_mask AS note_status_mask, notes.task_due_date AS reminder_due_date, notes.task_complete_date AS reminder_complete_date, notes.task_date AS reminder_order, snippets_table.mime_type AS note_mime_type, snippets_table.snippet AS note_snippet, resources.guid AS note_resource_id, resources.usn AS note_resource_usn FROM co_space_note JOIN notes ON notes.guid=co_space_note.guid LEFT JOIN co_space ON co_space_note.space_id=co_space.guid LEFT JOIN co_space_member ON co_space.guid=co_space_member.space_id LEFT JOIN snippets_table ON snippets_table.note_guid=co_space_note.guid LEFT JOIN resources ON resources.note_guid=co_space_note.guid AND resources.mime=note_mime_type WHERE %s=? %s %s GROUP BY co_space_note.guid;",
            "co_space_note.space_notebook_guid", "AND co_space_note.is_active=?", ""
        )

        // Both optional slots are empty, so the notebook guid is the only parameter.
        notebookNotesFormat = String.format(
            "SELECT co_space_note.guid AS note_guid, co_space_note.space_id AS note_space_guid, co_space_note.has_outer_user AS has_outer_user, co_space_note.outer_user_count+COUNT(DISTINCT co_space_member.user_id) AS total_user_count, co_space.name AS note_space_name, notes.title AS note_title,notes.created AS note_create_time, notes.updated AS note_update_time, notes.dirty AS note_status, notes.state_mask AS note_status_mask, notes.task_due_date AS reminder_due_date, notes.task_complete_date AS reminder_complete_date, notes.task_date AS reminder_order, snippets_table.mime_type AS note_mime_type, snippets_table.snippet AS note_snippet, resources.guid AS note_resource_id, resources.usn AS note_resource_usn FROM co_space_note JOIN notes ON notes.guid=co_space_note.guid LEFT JOIN co_space ON co_space_note.space_id=co_space.guid LEFT JOIN co_space_member ON co_space.guid=co_space_member.space_id LEFT JOIN snippets_table ON snippets_table.note_guid=co_space_note.guid LEFT JOIN resources ON resources.note_guid=co_space_note.guid AND resources.mime=note_mime_type WHERE %s=? %s %s GROUP BY co_space_note.guid;",
            "co_space_note.space_notebook_guid", "", ""
        )
    }
}
