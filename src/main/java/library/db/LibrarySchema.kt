/*
 * Creates and migrates the SQLite table library_data, which holds one row per material keyed by a
 * 36-character guid. A new database goes through onCreate, which builds the base seventeen-column
 * table and then runs upgrade as if coming from version 135. This way a fresh install ends up with
 * the same extra columns as an upgraded one.
 */
package library.db

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

object LibrarySchema : AnkoLogger {
    @JvmStatic
    @Throws(SQLException::class)
    fun onCreate(db: SQLiteDatabase) {
        createTable(db)
        // Passing 135 selects the first branch of upgrade. That branch repeats the CREATE, which
        // does nothing now that the table exists, and then appends the seven later columns.
        upgrade(db, 135)
    }

    private fun createTable(db: SQLiteDatabase) {
        // IF NOT EXISTS lets upgrade call this again on a database that already has the table
        // without failing. Flags are stored as INTEGER 0 or 1.
        val sql = "CREATE TABLE IF NOT EXISTS library_data (" +
                "guid VARCHAR (36) PRIMARY KEY NOT NULL," +
                "name VARCHAR," +
                "resource_hash VARCHAR," +
                "resource_size INTEGER," +
                "local_file_path VARCHAR," +
                "has_local_file INTEGER," +
                "audio_length INTEGER," +
                "mime VARCHAR," +
                "extension VARCHAR," +
                "create_time INTEGER," +
                "update_time INTEGER," +
                "dirty INTEGER," +
                "has_dirty_file INTEGER," +
                "sync_time INTEGER," +
                "sync_state INTEGER," +
                "active INTEGER," +
                "account_id VARCHAR" +
                ");"
        info { sql }
        db.execSQL(sql)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, oldVersion: Int) {
        // Branches are tested from the highest version down, so 140 takes the 135 branch and 134
        // takes the 133 branch. Anything below 133 has no migration path and throws.
        when {
            oldVersion >= 135 -> {
                run {
                    createTable(db)

                    // 添加字段
                    val columns = arrayOf(
                            arrayOf("text", "VARCHAR", "NULL"),                   //  content 字段
                            arrayOf("translate_state", "INTEGER", "0"),         //  翻译的状态
                            arrayOf("from_", "INTEGER", "0"),               //  resource 的 source 字段
                            arrayOf("marks", "VARCHAR", "NULL"),
                            arrayOf("TRANSFER_TYPE", "INTEGER", "0"),
                            arrayOf("LOCAL_TYPE", "INTEGER", "0"),
                            arrayOf("local_cover_image", "VARCHAR", "NULL")     //  the video cover that MaterialDao reads and writes
                    )
                    // Each entry is name, type, default, so the TRANSFER_TYPE row becomes ALTER
                    // TABLE library_data ADD COLUMN TRANSFER_TYPE INTEGER DEFAULT 0. Each column
                    // gets its own statement.
                    val addColumnSqls = columns.map { column ->
                        "ALTER TABLE library_data ADD COLUMN ${column[0]} ${column[1]} DEFAULT ${column[2]};"
                    }
                    addColumnSqls.forEach { sql ->
                        db.execSQL(sql)
                    }
                }
            }
            oldVersion >= 133 -> {
                createTable(db)
            }
            else -> throw RuntimeException("Please write the upgrade routine for version:" + oldVersion)
        }
    }
}
