package com.obnevio.websocket.db

import android.database.sqlite.SQLiteDatabase

/**
 * Schema of the table that [WebSocketDatabase] keeps the received real-time notices in. Its rows are
 * read with SELECT * by position, so the column order is id, type, data (the notice's JSON); id is
 * the primary key, so storing a notice again replaces the earlier row.
 */
object WebSocketTables {

    /**
     * Creates [tableName] in [db] unless it exists. [version] is the schema version the database is
     * created at; the table's layout is the same for every version so far.
     */
    @Suppress("UNUSED_PARAMETER")
    fun createTable(db: SQLiteDatabase, tableName: String, version: Int) {
        db.execSQL("CREATE TABLE IF NOT EXISTS $tableName (id TEXT PRIMARY KEY, type TEXT, data TEXT)")
    }
}
