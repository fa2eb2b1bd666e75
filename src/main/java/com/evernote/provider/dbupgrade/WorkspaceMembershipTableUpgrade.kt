/*
 * Creates workspaces_membership, with one row per workspace guid, recipient type and recipient id,
 * and rebuilds it during upgrades. createTable always uses the 141 schema. upgrade either creates
 * the table directly or swaps in a freshly built copy.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object WorkspaceMembershipTableUpgrade {
    private const val FIRST_CREATED_VERSION = 123

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        createTable(
            db,
            "workspaces_membership",
            141
        )
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(
        db: SQLiteDatabase,
        version: Int
    ) {
        // At 123, the version in which the table first appears, the table is created in place and
        // an existing one is kept. Any other version, for example 130, builds an empty _new table,
        // drops the old one and renames the new one, so existing memberships are not carried over.
        if (version == FIRST_CREATED_VERSION) {
            createTable(
                db,
                "workspaces_membership",
                version
            )
        } else {
            createTable(
                db,
                "workspaces_membership_new",
                version
            )
            db.execSQL("DELETE FROM workspaces_membership_new;")
            db.execSQL("DROP TABLE workspaces_membership")
            db.execSQL("ALTER TABLE workspaces_membership_new RENAME TO workspaces_membership")
        }
    }

    @Throws(SQLException::class)
    private fun createTable(
        database: SQLiteDatabase,
        tableName: String,
        version: Int
    ) {
        when {
            // Every version from 123 up shares one schema. A lower version throws, and in upgrade
            // that happens before anything is dropped.
            version >= 123 -> database.execSQL(
                """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        workspace_guid VARCHAR(36),
                        recipient_type INTEGER,
                        recipient_id INTEGER,
                        sharer_user_id INTEGER,
                        entity_owner_id INTEGER,
                        service_created INTEGER,
                        service_updated INTEGER,
                        privilege INTEGER,
                        restrictions_for_manage INTEGER,
                        PRIMARY KEY (workspace_guid, recipient_type, recipient_id));
                        """.trimIndent()
            )
            else -> throw RuntimeException("Please write the upgrade routine for version:$version")
        }
    }
}
