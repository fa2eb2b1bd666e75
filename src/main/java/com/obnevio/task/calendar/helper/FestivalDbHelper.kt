/*
 * Reads and writes festival rows in festival_table of the active account's database, opening
 * handles lazily on first use. Every method wraps its work in runCatching, so errors become logged
 * defaults instead of exceptions. For batch writes, call beginTransaction, then
 * setTransactionSuccessful after the writes, then endTransaction.
 */
package com.obnevio.task.calendar.helper

import com.evernote.util.AppComponents
import com.obnevio.task.task.model.FestivalProto

class FestivalDbHelper {
    private val TAG = "FestivalDbHelper "

    /**
     * Both database handles depend on this account; if it has no database, database!! throws, and
     * each caller's runCatching catches that.
     */
    private val account by lazy { AppComponents.accountManager().activeAccountOrDefault }

    private val readableDatabase by lazy { account.database!!.readableDatabase }

    private val writableDatabase by lazy { account.database!!.writableDatabase }

    private val tableName by lazy { "festival_table" }

    /**
     * These three transaction calls must run in the order begin, successful, end on one thread;
     * their failures are dropped without logging.
     */
    fun beginTransaction() {
        runCatching {
            writableDatabase.beginTransaction()
        }
    }

    fun endTransaction() {
        runCatching {
            writableDatabase.endTransaction()
        }
    }

    fun setTransactionSuccessful() {
        runCatching {
            writableDatabase.setTransactionSuccessful()
        }
    }

    /**
     * Counts the rows for the year; an empty cursor, a null cursor or any error returns false.
     */
    fun hasFestival(year: Int): Boolean {
        return runCatching {
            readableDatabase.rawQuery(
                "SELECT COUNT(*) FROM festival_table WHERE year = $year",
                null
            )?.use {
                if (it.moveToFirst()) {
                    it.getInt(0) > 0
                } else {
                    false
                }
            } ?: false
        }.onFailure {
            scheduleLogD(TAG) { "hasFestival error $it" }
        }.getOrDefault(false)
    }

    /**
     * Returns the new row id, or -1 when the insert throws.
     */
    fun insertFestival(festival: FestivalProto) = runCatching {
        writableDatabase.insert(tableName, null, festival.toContentValues())
    }.onFailure {
        scheduleLogD(TAG) { "insert error $it" }
    }.getOrDefault(-1L)

    /**
     * Matches rows by festival_date as a string and returns the number of rows changed, or -1 on
     * error.
     */
    fun updateFestival(festival: FestivalProto) = runCatching {
        writableDatabase.update(
            tableName,
            festival.toContentValues(),
            "festival_date = ? ",
            arrayOf(festival.festivalDate.toString())
        )
    }.onFailure {
        scheduleLogD(TAG) { "update error $it" }
    }.getOrDefault(-1)

    /**
     * Rows that fromCursor maps to null are skipped; an error anywhere returns an empty list, not
     * the rows read so far.
     */
    fun queryAll(): List<FestivalProto> = runCatching {
        val res = mutableListOf<FestivalProto>()
        readableDatabase.rawQuery(
            "SELECT * FROM $tableName ", null
        )?.use {
            while (it.moveToNext()) {
                val schedule = FestivalProto.fromCursor(it)
                schedule?.let { it1 ->
                    res.add(it1)
                }
            }
        }
        res
    }.onFailure {
        scheduleLogD(TAG) { "queryAll error $it" }
    }.getOrDefault(listOf<FestivalProto>())

}
