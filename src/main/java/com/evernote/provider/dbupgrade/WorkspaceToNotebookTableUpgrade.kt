/*
 * Creates workspaces_to_notebook, a link table whose composite key allows each workspace and
 * notebook pair only once, and rebuilds it during upgrades. createTable uses the 141 schema.
 * upgrade creates the table directly at 122 and otherwise swaps in a new table.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object WorkspaceToNotebookTableUpgrade {
    private const val FIRST_CREATED_VERSION = 122

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        createTable(
            db,
            "workspaces_to_notebook",
            141
        )
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(
        db: SQLiteDatabase,
        version: Int
    ) {
        // At version 122, IF NOT EXISTS keeps any existing table. For any other version, such as
        // 141, the new table is emptied and swapped in without copying rows, so no links remain
        // afterwards.
        if (version == FIRST_CREATED_VERSION) {
            createTable(
                db,
                "workspaces_to_notebook",
                version
            )
        } else {
            createTable(
                db,
                "workspaces_to_notebook_new",
                version
            )
            db.execSQL("DELETE FROM workspaces_to_notebook_new;")
            db.execSQL("DROP TABLE workspaces_to_notebook")
            db.execSQL("ALTER TABLE workspaces_to_notebook_new RENAME TO workspaces_to_notebook")
        }
    }

    @Throws(SQLException::class)
    private fun createTable(
        database: SQLiteDatabase,
        tableName: String,
        version: Int
    ) {
        when {
            // Versions below 122 throw here, before upgrade drops anything.
            version >= FIRST_CREATED_VERSION -> database.execSQL(
                """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        workspace_guid VARCHAR(36) NOT NULL,
                        notebook_guid VARCHAR(36) NOT NULL,
                        PRIMARY KEY (workspace_guid, notebook_guid));
                        """.trimIndent()
            )
            else -> throw RuntimeException("Please write the upgrade routine for version:$version")
        }
    }
}
