/*
 * Creates festival_table, keyed by festival_date, on a fresh database and again on upgrade.
 * upgrade just forwards to createTable, which runs one CREATE TABLE IF NOT EXISTS and logs any
 * failure instead of throwing it.
 */
package com.evernote.provider.dbupgrade

import android.database.sqlite.SQLiteDatabase
import logging.Logger2

class FestivalTableUpgrade {
    companion object {
        private const val TAG = "FestivalTableUpgrade "

        private fun eventTableIfNotExist(database: SQLiteDatabase) {
            // Because festival_date is the key, each date can hold only one festival row.
            val eventFestivalTimeSQL = "CREATE TABLE IF NOT EXISTS festival_table " +
                    "(festival_date VARCHAR (36) NOT NULL PRIMARY KEY ," +
                    "year INTEGER DEFAULT (0) ," +
                    "festival_name VARCHAR (36)," +
                    "holiday_date VARCHAR (36) ," +
                    "work_date VARCHAR (36) )"
            try {
                database.execSQL(eventFestivalTimeSQL)
            } catch (e: Throwable) {
                val logger = Logger2.instance
                if (logger.isLoggable(6, null)) {
                    logger.log(6, null, null, TAG + e.message.toString())
                }
            }
        }

        @JvmStatic
        @JvmOverloads
        fun createTable(db: SQLiteDatabase, version: Int = 141) {
            try {
                eventTableIfNotExist(db)
            } catch (e: Throwable) {
                val logger = Logger2.instance
                if (logger.isLoggable(6, null)) {
                    logger.log(6, null, e, TAG + e.message.toString())
                }
            }
        }

        @JvmStatic
        fun upgrade(db: SQLiteDatabase, version: Int) {
            createTable(db, version)
        }
    }
}
