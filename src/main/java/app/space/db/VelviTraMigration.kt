/*
 * Creates the co_space table, keyed by guid, with indexes on owner_user_id and update_user_id.
 * createTable fixes the schema version at 141, and migrate takes it from the caller; both call
 * createTableForVersion, which builds the CREATE TABLE statement in a StringBuilder, runs it and
 * then creates the two indexes. A version below 130 reaches the else branch and throws a
 * RuntimeException, which propagates out to the caller.
 */
package app.space.db

import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

object VelviTraMigration {

    private val logger = Logger.getLogger(VelviTraMigration::class.java.simpleName)

    @JvmStatic
    fun createTable(database: SQLiteDatabase) {
        createTableForVersion(database, "co_space", 141)
    }

    /**
     * For a version such as 141 the first branch runs; for 129 the else branch throws, with the
     * version in the message.
     */
    private fun createTableForVersion(database: SQLiteDatabase, tableName: String, schemaVersion: Int) {
        when {
            schemaVersion >= 130 -> {
                logger.info("Create cooperation space table.")
                StringBuilder().apply {
                    append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    append("guid VARCHAR PRIMARY KEY NOT NULL,")
                    append("name VARCHAR,")
                    append("join_permission INTEGER,")
                    append("owner_user_id VARCHAR,")
                    append("owner_user_name VARCHAR,")
                    append("update_user_id VARCHAR,")
                    append("update_user_name VARCHAR,")
                    append("create_time INTEGER,")
                    append("update_time VARCHAR,")
                    append("is_sharing INTEGER,")
                    append("note_count INTEGER,")
                    append("notebook_count INTEGER,")
                    append("member_count INTEGER,")
                    append("is_active INTEGER,")
                    append("shardId VARCHAR")
                    append(");")
                }.apply { database.execSQL(toString()) }

                database.execSQL("CREATE INDEX IF NOT EXISTS co_space_owner_user_id ON co_space (owner_user_id)")
                database.execSQL("CREATE INDEX IF NOT EXISTS co_space_update_user_id ON co_space (update_user_id)")
            }
            else -> {
                throw RuntimeException("Please write the upgrade routine for version:$schemaVersion")
            }
        }
    }

    @JvmStatic
    fun migrate(database: SQLiteDatabase, schemaVersion: Int) {
        createTableForVersion(database, "co_space", schemaVersion)
    }
}
