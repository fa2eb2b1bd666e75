/*
 * Creates the co_space_member table, keyed by the pair of user_id and space_id, plus one index on
 * each of those two columns. createTable always builds the schema for version 141, while migrate
 * passes on the caller's schema version; both go through createTableForVersion, which accepts any
 * version of 130 or more and throws for anything lower.
 */
package app.space.db

import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

object VelviTraMemberMigration {

    private val logger = Logger.getLogger(VelviTraMemberMigration::class.java.simpleName)

    @JvmStatic
    fun createTable(database: SQLiteDatabase) {
        createTableForVersion(database, "co_space_member", 141)
    }

    /**
     * Every statement here uses IF NOT EXISTS, so calling this again on a database that already
     * has the table or its indexes changes nothing.
     */
    private fun createTableForVersion(database: SQLiteDatabase, tableName: String, schemaVersion: Int) {
        when {
            schemaVersion >= 130 -> {
                StringBuilder().apply {
                    append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    append("user_id VARCHAR,")
                    append("space_id VARCHAR,")
                    append("avatar_url VARCHAR,")
                    append("user_name VARCHAR,")
                    append("role INTEGER,")
                    append("join_time INTEGER,")
                    append("is_active BOOLEAN,")
                    // With this composite key a user can appear once per space, and a second row
                    // with the same user_id and space_id pair violates the key.
                    append("PRIMARY KEY (user_id, space_id)")
                    append(");")
                }.apply { database.execSQL(toString()) }

                database.execSQL("CREATE INDEX IF NOT EXISTS co_space_member_user_id ON co_space_member (user_id)")
                database.execSQL("CREATE INDEX IF NOT EXISTS co_space_member_space_id ON co_space_member (space_id)")
            }
            else -> {
                throw RuntimeException("Please write the upgrade routine for version:$schemaVersion")
            }
        }
    }

    @JvmStatic
    fun migrate(database: SQLiteDatabase, schemaVersion: Int) {
        createTableForVersion(database, "co_space_member", schemaVersion)
    }
}
