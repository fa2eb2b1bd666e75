/*
 * Creates the workspaces table and rebuilds it across schema versions 122 to 125. The private
 * createTable picks a column layout by version. upgrade either creates the table in place at 122,
 * or builds workspaces_new with the target layout, fills it from the old table through
 * migrateRows, drops the old table and renames the new one. migrateRows reads the old table as the
 * previous version's layout and supplies constants for columns that layout lacks, so each upgrade
 * step carries rows forward by one version.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import workspace.WorkspaceType

object WorkspacesTableUpgrade {
    private const val FIRST_CREATED_VERSION = 122

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        // A fresh database always gets the newest layout, the same one used for version 125 and
        // above.
        createTable(db, "workspaces", 141)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(
        db: SQLiteDatabase,
        version: Int
    ) {
        // 122 is the version in which the table first appears, so it is created in place, and IF
        // NOT EXISTS keeps any existing table.
        if (version == FIRST_CREATED_VERSION) {
            createTable(
                db,
                "workspaces",
                version
            )
        } else {
            createTable(
                db,
                "workspaces_new",
                version
            )
            // Clears rows left in workspaces_new by an earlier run that stopped before the rename,
            // so the copy below does not run into duplicate guids.
            db.execSQL("DELETE FROM workspaces_new;")
            // Must run before the DROP, because it selects from workspaces. If its SELECT names a
            // column the old table lacks, the exception propagates and the old table is not
            // dropped. For a version with no case, such as 141, nothing is copied and the renamed
            // table ends up empty.
            migrateRows(
                db,
                "workspaces_new",
                version
            )
            db.execSQL("DROP TABLE workspaces")
            db.execSQL("ALTER TABLE workspaces_new RENAME TO workspaces")
        }
    }

    @Throws(SQLException::class)
    private fun createTable(
        database: SQLiteDatabase,
        tableName: String,
        version: Int
    ) {
        // Branches are tested from the newest version down and the first match wins, so 141 and
        // 125 both get the first layout and 124 gets the second. Versions below 122 throw
        // RuntimeException.
        when {
            // Adds is_dirty, description_text and workspace_type to the 124 layout. workspace_type
            // has no declared type, so SQLite stores whatever value it is given, and 1 when none
            // is given.
            version >= 125 -> database.execSQL(
                """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        notebook_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0,
                        is_dirty INTEGER DEFAULT 0,
                        description_text TEXT DEFAULT NULL,
                        workspace_type DEFAULT 1
                        );
                        """.trimIndent()
            )
            // The 123 layout plus notebook_restrictions.
            version >= 124 -> database.execSQL(
                """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        notebook_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0);
                        """.trimIndent()
            )
            // Removes my_workspace from the 122 layout and adds workspace_restrictions,
            // workspace_update_count and needs_catch_up, each with a default of 0.
            version >= 123 -> database.execSQL(
                """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0);
                        """.trimIndent()
            )
            // The first layout, and the only one with my_workspace. guid is the key, and
            // backing_notebook_guid and usn must be set.
            version >= FIRST_CREATED_VERSION -> database.execSQL(
                """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        my_workspace INTEGER DEFAULT 0,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER);
                        """.trimIndent()
            )
            else -> throw RuntimeException("Please write the upgrade routine for version:$version")
        }
    }

    /**
     * Copies rows from workspaces into tableName and treats the old table as one version behind:
     * 125 expects the 124 columns, 124 the 123 columns, and 123 the 122 columns. Columns that are
     * in the new layout's INSERT list but missing from the old table are filled with constants in
     * the SELECT.
     */
    private fun migrateRows(
        database: SQLiteDatabase,
        tableName: String,
        version: Int
    ) {
        when {
            // Copied rows are marked not dirty, get no description, and take DISCOVERABLE's
            // ordinal as their workspace_type. That ordinal is worked out at run time and need not
            // equal the column default of 1.
            version == 125 -> database.execSQL(
                """
                        INSERT INTO $tableName (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up,
                        is_dirty,
                        description_text,
                        workspace_type)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up,
                        0 AS is_dirty,
                        NULL AS description_text,
                        ${WorkspaceType.DISCOVERABLE.ordinal} AS workspace_type
                        FROM workspaces;
                        """.trimIndent()
            )
            // notebook_restrictions is new at 124, so every copied row starts with it at 0.
            version == 124 -> database.execSQL(
                """
                        INSERT INTO $tableName (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        0 AS notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up
                        FROM workspaces;
                        """.trimIndent()
            )

            // The three new counters start at 0, and my_workspace from the 122 layout is not
            // carried over.
            version == 123 -> database.execSQL(
                """
                        INSERT INTO $tableName (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        workspace_update_count,
                        needs_catch_up)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        0 AS workspace_restrictions,
                        0 AS workspace_update_count,
                        0 AS needs_catch_up
                        FROM workspaces;
                        """.trimIndent()
            )
            else -> {
            }
        }
    }
}
