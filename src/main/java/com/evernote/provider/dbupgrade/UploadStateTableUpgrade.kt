/*
 * Creates and rebuilds note_upload_state, which maps a note guid to an edited-during-upload flag.
 * Both public entry points go through the private createTable. That method knows only versions 121
 * and 141, which share one schema, and throws RuntimeException for any other version.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object UploadStateTableUpgrade {
    const val TABLE_NAME = "note_upload_state"

    @JvmStatic
    @JvmOverloads
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase, version: Int = 141) {
        createTable(db, TABLE_NAME, version)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        // upgrade builds an empty _new table, drops the old table and renames the new one. No rows
        // are copied, so the table is empty afterwards. An unknown version throws at this first
        // step, before anything is dropped. The DELETE empties any _new table left by an earlier
        // run, which IF NOT EXISTS would otherwise keep as it is.
        createTable(db, "${TABLE_NAME}_new", version)
        db.execSQL("DELETE FROM ${TABLE_NAME}_new;")
        db.execSQL("DROP TABLE $TABLE_NAME")
        db.execSQL("ALTER TABLE ${TABLE_NAME}_new RENAME TO $TABLE_NAME")
    }

    @Throws(SQLException::class)
    private fun createTable(
        database: SQLiteDatabase,
        tableName: String = TABLE_NAME,
        version: Int = 141
    ) {
        when (version) {
            141 -> database.execSQL(
                """
                    CREATE TABLE IF NOT EXISTS $tableName (
                        note_guid VARCHAR(36) PRIMARY KEY,
                        edited_during_upload INTEGER DEFAULT 0);
                """.trimIndent()
            )
            121 -> database.execSQL(
                """
                    CREATE TABLE IF NOT EXISTS $tableName (
                        note_guid VARCHAR(36) PRIMARY KEY,
                        edited_during_upload INTEGER DEFAULT 0);
                """.trimIndent()
            )
            else -> throw RuntimeException("Please write the upgrade routine for version:$version")
        }
    }
}
