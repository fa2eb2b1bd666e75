/*
 * Creates the remote_notebooks SQLite table and its two indexes. The public createTable passes the
 * fixed table name to a private overload. That overload builds one CREATE TABLE statement column
 * by column, runs it, and then runs two CREATE INDEX statements on the same table. Every statement
 * uses IF NOT EXISTS, so running it against a database that already has them changes nothing,
 * including the layout of an existing table.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds the remote notebooks table (notebooks shared with the user, formerly linked_notebooks)
 * in its current layout: the linked notebook columns, then the columns the remote notebook entity
 * (com.evernote.android.room.entity.RemoteNotebook) reads.
 */
public class RemoteNotebooksTableUpgrade {
    private static final String TABLE_NAME = "remote_notebooks";

    /**
     * The table name is joined into the SQL unquoted, so it must be a plain identifier. An
     * SQLException from any execSQL call goes to the caller, and statements that already ran stay
     * applied.
     */
    private static void createTable(SQLiteDatabase database, String tableName) throws SQLException {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        // As the primary key, a second row with the same guid breaks the constraint and is
        // rejected.
        b.append("guid").append(" VARCHAR(36) PRIMARY KEY,");
        // usn, uploaded and sync_mode are NOT NULL with no default, so an insert that leaves any
        // of them out fails.
        b.append("usn").append(" INTEGER NOT NULL,");
        b.append("share_name").append(" TEXT,");
        b.append("user_name").append(" TEXT,");
        b.append("shard_id").append(" TEXT,");
        b.append("share_key").append(" TEXT,");
        b.append("uri").append(" TEXT,");
        b.append("uploaded").append(" INTEGER NOT NULL,");
        b.append("sync_mode").append(" INTEGER NOT NULL,");
        b.append("notebook_guid").append(" VARCHAR(36),");
        b.append("notestore_url").append(" TEXT,");
        b.append("web_prefix_url").append(" TEXT,");
        b.append("stack").append(" VARCHAR(100),");
        b.append("dirty").append(" INTEGER,");
        b.append("permissions").append(" INTEGER,");
        b.append("business_id").append(" INTEGER,");
        // Columns with DEFAULT 0 get 0 when an insert omits them; columns without a default get
        // NULL.
        b.append("subscription_settings").append(" INTEGER DEFAULT 0,");
        b.append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,");
        b.append("share_id").append(" INTEGER,");
        b.append("user_id").append(" INTEGER DEFAULT 0,");
        b.append("needs_catch_up").append(" INTEGER DEFAULT 0,");
        b.append("note_count").append(" INTEGER DEFAULT 0,");
        b.append("nb_order").append(" INTEGER DEFAULT 0,");
        b.append("linked_update_count").append(" INTEGER DEFAULT 0,");
        b.append("contact").append(" TEXT,");
        b.append("user_last_updated").append(" INTEGER,");
        b.append("published_to_business").append(" INTEGER DEFAULT 0,");
        b.append("share_name_dirty").append(" INTEGER DEFAULT 0,");
        b.append("stack_dirty").append(" INTEGER DEFAULT 0,");
        b.append("downloaded").append(" INTEGER DEFAULT 0,");
        b.append("name_string_group").append(" TEXT,");
        b.append("name_num_val").append(" INTEGER,");
        b.append("stack_string_group").append(" TEXT,");
        b.append("stack_num_val").append(" INTEGER,");
        b.append("remote_source").append(" INTEGER DEFAULT 0,");
        b.append("notebook_usn").append(" INTEGER DEFAULT 0,");
        b.append("service_updated").append(" INTEGER,");
        b.append("service_created").append(" INTEGER,");
        // Every earlier entry ends in a comma and this one closes the statement, so a new last
        // column must take over the ");".
        b.append("workspace_association_dirty").append(" INTEGER DEFAULT 0);");
        database.execSQL(b.toString());
        database.execSQL("CREATE INDEX IF NOT EXISTS index_remote_notebooks_notebook_guid ON "
                + tableName + " (notebook_guid);");
        // The index leads with name_string_group, then name_num_val, so it helps queries that
        // filter or sort on those columns in that order.
        database.execSQL("CREATE INDEX IF NOT EXISTS index_remote_notebooks_share_name ON "
                + tableName + " (name_string_group, name_num_val, share_name);");
    }

    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, TABLE_NAME);
    }
}
