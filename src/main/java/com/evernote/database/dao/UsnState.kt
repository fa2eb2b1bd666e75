/*
 * Reads and writes the business sync state: the initial update count, the backfilling flag and a
 * business usn reset.
 */
package com.evernote.database.dao

import android.database.sqlite.SQLiteDatabase

interface UsnState {
    val initialUpdateCount: Int

    val isBackfilling: Boolean

    val isBusinessUsnReset: Boolean

    fun setBackfilling(backFilling: Boolean)

    fun resetBusinessUsn(db: SQLiteDatabase)

    fun setInitialUpdateCount(updateCount: Int)
}
