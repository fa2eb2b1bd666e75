/*
 * Creates the co_space_notebook table keyed by guid, plus an index on space_id. createTable passes
 * version 141 and migrate passes the caller's version, and both go through createTableForVersion.
 * Every version from 130 up builds the same schema, and a lower version throws a RuntimeException.
 */
package app.space.db

import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

object VelviTraNotebookMigration {

    private val logger = Logger.getLogger(VelviTraNotebookMigration::class.java.simpleName)

    @JvmStatic
    fun createTable(database: SQLiteDatabase) {
        createTableForVersion(database, "co_space_notebook", 141)
    }

    private fun createTableForVersion(database: SQLiteDatabase, tableName: String, schemaVersion: Int) {
        when {
            schemaVersion >= 130 -> {
                StringBuilder().apply {
                    append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    append("guid VARCHAR PRIMARY KEY NOT NULL,")
                    append("name VARCHAR,")
                    append("space_id VARCHAR,")
                    append("create_user_id VARCHAR,")
                    append("update_user_id VARCHAR,")
                    append("create_time INTEGER,")
                    append("update_time INTEGER,")
                    append("has_outer INTEGER,")
                    append("is_active INTEGER")
                    append(");")
                }.apply { database.execSQL(toString()) }

                // The index is created after the table because it refers to co_space_notebook; IF
                // NOT EXISTS makes a second call skip it.
                database.execSQL("CREATE INDEX IF NOT EXISTS co_space_notebook_space_id ON co_space_notebook (space_id)")
            }
            else -> {
                throw RuntimeException("Please write the upgrade routine for version:$schemaVersion")
            }
        }
    }

    @JvmStatic
    fun migrate(database: SQLiteDatabase, schemaVersion: Int) {
        createTableForVersion(database, "co_space_notebook", schemaVersion)
    }
}
