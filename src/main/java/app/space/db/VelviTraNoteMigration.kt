/*
 * Creates the co_space_note table keyed by guid, with no extra indexes. createTable uses schema
 * version 141, migrate uses the version it is given, and createTableForVersion throws a
 * RuntimeException for anything below 130.
 */
package app.space.db

import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

object VelviTraNoteMigration {

    private val logger = Logger.getLogger(VelviTraNoteMigration::class.java.simpleName)

    @JvmStatic
    fun createTable(database: SQLiteDatabase) {
        createTableForVersion(database, "co_space_note", 141)
    }

    private fun createTableForVersion(database: SQLiteDatabase, tableName: String, schemaVersion: Int) {
        when {
            schemaVersion >= 130 -> {
                StringBuilder().apply {
                    append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    // guid is the primary key and NOT NULL, so each note row needs a distinct
                    // non-null guid; IF NOT EXISTS above makes repeat calls leave an existing
                    // table as it is.
                    append("guid VARCHAR PRIMARY KEY NOT NULL, ")
                    append("space_notebook_guid VARCHAR,")
                    append("space_id VARCHAR,")
                    append("has_outer_user INTEGER,")
                    append("outer_user_count INTEGER,")
                    append("is_active INTEGER")
                    append(");")
                }.apply { database.execSQL(toString()) }
            }
            else -> {
                throw RuntimeException("Please write the upgrade routine for version:$schemaVersion")
            }
        }
    }

    @JvmStatic
    fun migrate(database: SQLiteDatabase, schemaVersion: Int) {
        createTableForVersion(database, "co_space_note", schemaVersion)
    }
}
