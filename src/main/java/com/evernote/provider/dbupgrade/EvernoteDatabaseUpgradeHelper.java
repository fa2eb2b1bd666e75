/*
 * Brings a user database up to CURRENT_VERSION by running one step per version, from startVersion
 * through CURRENT_VERSION, and then creating whichever tables are still absent. Most steps first
 * look the table up in sqlite_master and pass it, with the version, to that table's upgrade class
 * only if it exists, so a table this database never had is left alone. createMissingTables runs
 * after all steps, so no step alters a table it has just built. A version with no case runs
 * nothing.
 */
package com.evernote.provider.dbupgrade;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.BaseAccount;

/**
 * Upgrades a user database from version 85 on, one version at a time, up to the current
 * version. Each step hands the tables that changed layout at that version to their own upgrade
 * class (the versions are the ones those classes declare). A table that does not exist yet is
 * skipped by the steps and created in its current layout once all steps have run.
 */
public class EvernoteDatabaseUpgradeHelper {
    /**
     * Last version the loop steps to. A table whose layout changes at a new version needs a
     * matching case below, and this value is also passed when the upload-state table is created.
     */
    public static final int CURRENT_VERSION = 141;

    private final Context context;
    private final BaseAccount account;

    public EvernoteDatabaseUpgradeHelper(Context context, BaseAccount account) {
        this.context = context;
        this.account = account;
    }

    /**
     * The step for startVersion itself runs, so startVersion must be the first version whose
     * changes are still missing. Example: startVersion 118 runs 118 (notes, linked_notes,
     * notebooks, string_grouping_lookup), then 119 and 120 (notes), 121 (no case) and 122 through
     * 141, then createMissingTables. A startVersion above 141 runs no step but still creates
     * missing tables, and versions below 85 all fall to the default case.
     */
    public void upgrade(SQLiteDatabase db, int startVersion) throws SQLException {
        // Steps run in ascending order because each table class expects the layout left by the
        // previous version. An SQLException from any step ends the loop and skips
        // createMissingTables, and no transaction is opened here.
        for (int version = startVersion; version <= CURRENT_VERSION; version++) {
            upgradeTo(db, version);
        }
        createMissingTables(db);
    }

    /**
     * Each existence check is made just before its own upgrade call, so a table that an earlier
     * step in the same run created or changed is seen as it stands now.
     */
    private void upgradeTo(SQLiteDatabase db, int version) throws SQLException {
        switch (version) {
            case 85:
                // notes and linked_notes are upgraded as a pair at 85, 86, 88, 97, 104, 118 and
                // 134, but alone at other versions. Each table changed at a version needs its own
                // line in that version's case.
                if (exists(db, "notes")) NotesTableUpgrade.upgrade(db, version);
                if (exists(db, "linked_notes")) LinkedNotesTableUpgrade.upgrade(db, version);
                break;
            case 86:
                if (exists(db, "notes")) NotesTableUpgrade.upgrade(db, version);
                if (exists(db, "linked_notes")) LinkedNotesTableUpgrade.upgrade(db, version);
                if (exists(db, "linked_tags_table")) LinkedTagsTableUpgrade.upgrade(db, version);
                if (exists(db, "usn_state")) SyncStateTableUpgrade.upgrade(db, version);
                if (exists(db, "shared_nb")) SharedNotebookTableUpgrade.upgrade(db, version);
                if (exists(db, "user_info")) UserInfoTableUpgrade.upgrade(db, version);
                break;
            case 88:
                if (exists(db, "notes")) NotesTableUpgrade.upgrade(db, version);
                if (exists(db, "linked_notes")) LinkedNotesTableUpgrade.upgrade(db, version);
                break;
            // Four versions share the notebooks step; the version passed in lets the class apply
            // the change belonging to each one.
            case 89:
            case 96:
            case 112:
            case 130:
                if (exists(db, "notebooks")) NotebooksTableUpgrade.upgrade(db, version);
                break;
            case 90:
                if (exists(db, "shared_nb")) SharedNotebookTableUpgrade.upgrade(db, version);
                if (exists(db, "user_info")) UserInfoTableUpgrade.upgrade(db, version);
                break;
            case 93:
                if (exists(db, "search_definitions")) SearchDefinitionsTableUpgrade.upgrade(db, version);
                if (exists(db, "search_history")) SearchHistoryTableUpgrade.upgrade(db, version);
                break;
            case 97:
                if (exists(db, "notes")) NotesTableUpgrade.upgrade(db, version);
                if (exists(db, "linked_notes")) LinkedNotesTableUpgrade.upgrade(db, version);
                if (exists(db, "usn_state")) SyncStateTableUpgrade.upgrade(db, version);
                if (exists(db, "outbound_message_threads")) OutboundMessageThreadsTableUpgrade.upgrade(db, version);
                if (exists(db, "outbound_messages")) OutboundMessagesTableUpgrade.upgrade(db, version);
                if (exists(db, "outbound_thread_contacts")) OutboundThreadContactsTableUpgrade.upgrade(db, version);
                if (exists(db, "shared_notes")) SharedNotesTableUpgrade.upgrade(db, version);
                if (exists(db, "user_profile")) UserProfileTableUpgrade.upgrade(db, version);
                break;
            case 98:
                if (exists(db, "outbound_message_threads")) OutboundMessageThreadsTableUpgrade.upgrade(db, version);
                if (exists(db, "outbound_messages")) OutboundMessagesTableUpgrade.upgrade(db, version);
                if (exists(db, "outbound_thread_contacts")) OutboundThreadContactsTableUpgrade.upgrade(db, version);
                break;
            case 99:
                if (exists(db, "messages")) MessagesTableUpgrade.upgrade(db, version);
                break;
            case 101:
            case 103:
                if (exists(db, "shared_nb")) SharedNotebookTableUpgrade.upgrade(db, version);
                break;
            case 104:
                if (exists(db, "notes")) NotesTableUpgrade.upgrade(db, version);
                if (exists(db, "linked_notes")) LinkedNotesTableUpgrade.upgrade(db, version);
                break;
            case 105:
                if (exists(db, "messages")) MessagesTableUpgrade.upgrade(db, version);
                if (exists(db, "message_threads")) MessageThreadsTableUpgrade.upgrade(db, version);
                if (exists(db, "outbound_message_thread_changes")) OutboundMessageThreadChangesTableUpgrade.upgrade(db, version);
                if (exists(db, "outbound_message_threads")) OutboundMessageThreadsTableUpgrade.upgrade(db, version);
                if (exists(db, "outbound_messages")) OutboundMessagesTableUpgrade.upgrade(db, version);
                break;
            case 107:
                if (exists(db, "outbound_messages")) OutboundMessagesTableUpgrade.upgrade(db, version);
                if (exists(db, "outbound_reshare_recipients")) OutboundReshareRecipientsTableUpgrade.upgrade(db, version);
                break;
            case 108:
                if (exists(db, "identities")) IdentitiesTableUpgrade.upgrade(db, version);
                break;
            case 110:
                // Inverted check: this step runs only when duplicate_linked_notebooks is absent.
                if (!exists(db, "duplicate_linked_notebooks")) DuplicateRemoteNotebooksTableUpgrade.upgrade(db, version);
                break;
            case 111:
                if (exists(db, "notes")) NotesTableUpgrade.upgrade(db, version);
                if (exists(db, "notebooks")) NotebooksTableUpgrade.upgrade(db, version);
                break;
            case 114:
            case 116:
                if (exists(db, "saved_searches")) SavedSearchesTableUpgrade.upgrade(db, version);
                break;
            case 115:
                // Inverted check, as at version 110: this step runs only when data_loss_reports is
                // absent.
                if (!exists(db, "data_loss_reports")) DataLossReportsTableUpgrade.upgrade(db, version);
                break;
            case 118:
                if (exists(db, "notes")) NotesTableUpgrade.upgrade(db, version);
                if (exists(db, "linked_notes")) LinkedNotesTableUpgrade.upgrade(db, version);
                if (exists(db, "notebooks")) NotebooksTableUpgrade.upgrade(db, version);
                if (exists(db, "string_grouping_lookup")) StringGroupingLookupTableUpgrade.upgrade(db, version);
                break;
            case 119:
            case 120:
                if (exists(db, "notes")) NotesTableUpgrade.upgrade(db, version);
                break;
            case 122:
                if (exists(db, "notebooks")) NotebooksTableUpgrade.upgrade(db, version);
                if (exists(db, "usn_state")) SyncStateTableUpgrade.upgrade(db, version);
                // The step runs when either table name is present, so databases holding either
                // name reach it.
                if (exists(db, "duplicate_linked_notebooks") || exists(db, "duplicate_remote_notebooks")) {
                    DuplicateRemoteNotebooksTableUpgrade.upgrade(db, version);
                }
                break;
            case 123:
                if (exists(db, "notebooks")) NotebooksTableUpgrade.upgrade(db, version);
                if (exists(db, "workspaces")) WorkspacesTableUpgrade.upgrade(db, version);
                if (exists(db, "workspaces_membership")) WorkspaceMembershipTableUpgrade.upgrade(db, version);
                break;
            case 124:
            case 125:
                if (exists(db, "workspaces")) WorkspacesTableUpgrade.upgrade(db, version);
                break;
            case 126:
                if (exists(db, "linked_notes")) LinkedNotesTableUpgrade.upgrade(db, version);
                break;
            case 134:
                if (exists(db, "notes")) NotesTableUpgrade.upgrade(db, version);
                if (exists(db, "linked_notes")) LinkedNotesTableUpgrade.upgrade(db, version);
                break;
            case 136:
                if (exists(db, "task_rule")) TaskRuleTableUpgrade.upgrade(db, version);
                break;
            default:
                // No table changed its layout at this version.
                break;
        }
    }

    /** Creates, in their current layout, the tables that no step has created. */
    private void createMissingTables(SQLiteDatabase db) throws SQLException {
        // Each table is built only when absent, so running this on a database that already has
        // every table creates nothing. The tables here skipped every step above, so they need no
        // per-version upgrade.
        if (!exists(db, "remote_notebooks")) RemoteNotebooksTableUpgrade.createTable(db);
        if (!exists(db, "linked_notes")) LinkedNotesTableUpgrade.createTable(db);
        if (!exists(db, "linked_tags_table")) LinkedTagsTableUpgrade.createTable(db);
        if (!exists(db, "string_grouping_lookup")) StringGroupingLookupTableUpgrade.createTable(db);
        if (!exists(db, "saved_searches")) SavedSearchesTableUpgrade.createTable(db);
        if (!exists(db, "search_definitions")) SearchDefinitionsTableUpgrade.createTable(db);
        if (!exists(db, "search_history")) SearchHistoryTableUpgrade.createTable(db);
        if (!exists(db, "shared_nb")) SharedNotebookTableUpgrade.createTable(db);
        if (!exists(db, "usn_state")) SyncStateTableUpgrade.createTable(db);
        if (!exists(db, "user_info")) UserInfoTableUpgrade.createTable(db);
        if (!exists(db, "identities")) IdentitiesTableUpgrade.createTable(db);
        if (!exists(db, "message_attachments")) MessageAttachmentsTableUpgrade.createTable(db);
        if (!exists(db, "messages")) MessagesTableUpgrade.createTable(db);
        if (!exists(db, "message_thread_participants")) MessageThreadParticipantsTableUpgrade.createTable(db);
        if (!exists(db, "message_threads")) MessageThreadsTableUpgrade.createTable(db);
        if (!exists(db, "message_thread_changes")) MessageThreadChangesTableUpgrade.createTable(db);
        if (!exists(db, "outbound_message_threads")) OutboundMessageThreadsTableUpgrade.createTable(db);
        if (!exists(db, "outbound_messages")) OutboundMessagesTableUpgrade.createTable(db);
        if (!exists(db, "outbound_message_attachments")) OutboundMessageAttachmentsTableUpgrade.createTable(db);
        if (!exists(db, "outbound_thread_contacts")) OutboundThreadContactsTableUpgrade.createTable(db);
        if (!exists(db, "user_profile")) UserProfileTableUpgrade.createTable(db);
        if (!exists(db, "shared_notes")) SharedNotesTableUpgrade.createTable(db);
        if (!exists(db, "outbound_message_thread_changes")) OutboundMessageThreadChangesTableUpgrade.createTable(db);
        if (!exists(db, "outbound_reshare_recipients")) OutboundReshareRecipientsTableUpgrade.createTable(db);
        if (!exists(db, "recipient_cache")) RecipientCacheTableUpgrade.createTable(db);
        if (!exists(db, "duplicate_remote_notebooks")) DuplicateRemoteNotebooksTableUpgrade.createTable(db);
        if (!exists(db, "data_loss_reports")) DataLossReportsTableUpgrade.createTable(db);
        if (!exists(db, "workspaces")) WorkspacesTableUpgrade.createTable(db);
        if (!exists(db, "workspaces_membership")) WorkspaceMembershipTableUpgrade.createTable(db);
        if (!exists(db, "workspaces_to_notebook")) WorkspaceToNotebookTableUpgrade.createTable(db);
        if (!exists(db, "task")) TaskTableUpgrade.createTable(db);
        if (!exists(db, "task_rule")) TaskRuleTableUpgrade.createTable(db);
        if (!exists(db, "task_note")) TaskNoteTableUpgrade.createTable(db);
        if (!exists(db, "event_table")) EventTableUpgrade.createTable(db);
        // The only creation call that receives a version; given CURRENT_VERSION, it builds the
        // table for the version the loop ended at.
        if (!exists(db, "note_upload_state")) UploadStateTableUpgrade.createTable(db, CURRENT_VERSION);
    }

    /**
     * Looks the name up in sqlite_master as a bound argument, so the name is never spliced into
     * the SQL text. Only entries of type table match, so a view or index with the same name does
     * not count.
     */
    private static boolean exists(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            // moveToFirst is true exactly when at least one row matched, which means the table
            // exists.
            return cursor.moveToFirst();
        } finally {
            // Closing in finally releases the cursor even when moveToFirst throws.
            cursor.close();
        }
    }
}
