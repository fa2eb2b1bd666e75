/*
 * Creates the three event tables on a fresh database and brings them up to date during an upgrade:
 * schedules, attendees, and the link between attendees and events. Both entry points first run the
 * same three CREATE TABLE IF NOT EXISTS helpers, so calling either one on a database that already
 * has the tables leaves those tables as they are. Every SQL failure is caught and passed to
 * Logger2 instead of being thrown, so callers never get an exception from this code.
 */
package com.evernote.provider.dbupgrade

import android.database.sqlite.SQLiteDatabase
import logging.Logger2

class EventTableUpgrade {
    companion object {
        private const val TAG = "EventTableUpgrade "

        private fun createEventTableIfNotExist(database: SQLiteDatabase) {
            // Timestamps are stored in milliseconds: strftime('%s', ...) gives seconds and *1000
            // scales them, and 'localtime' shifts 'now' by the device's offset. The default end
            // time adds '+1 hours', so a row inserted without times ends 3,600,000 ms after it
            // starts. guid is the only key, so a second row with the same guid breaks the key.
            val eventScheduleTableSQL = "CREATE TABLE IF NOT EXISTS event_schedule_table " +
                    "(guid VARCHAR (36) NOT NULL PRIMARY KEY," +
                    "title VARCHAR (36)," +
                    "description VARCHAR (255)," +
                    "time_zone VARCHAR (36)," +
                    "ex_rule VARCHAR (36)," +
                    "ex_date VARCHAR (255)," +
                    "rdate VARCHAR (255)," +
                    "rrule VARCHAR (36)," +
                    "organizer VARCHAR (36)," +
                    "organizer_id VARCHAR (36)," +
                    "event_uid VARCHAR (36) ," +
                    "share_id VARCHAR (36) ," +
                    "recurrence_id VARCHAR (36) ," +
                    "all_day INTEGER DEFAULT (0)," +
                    "client_update_time INTEGER NOT NULL DEFAULT (0)," +
                    "create_time INTEGER NOT NULL DEFAULT (strftime('%s', 'now','localtime')*1000)," +
                    "event_start_time INTEGER NOT NULL DEFAULT(strftime('%s', 'now','localtime')*1000)," +
                    "event_end_time INTEGER NOT NULL DEFAULT(strftime('%s', 'now','localtime','+1 hours')*1000)," +
                    "repeat_Extra VARCHAR (36) ," +
                    "repeat_style INTEGER DEFAULT (0) ," +
                    "calendar_id VARCHAR (36) ," +
                    "calendar_name VARCHAR (36) ," +
                    "active INTEGER NOT NULL DEFAULT (0) ," +
                    "dirty INTEGER NOT NULL DEFAULT (0) ," +
                    "sync_time INTEGER NOT NULL DEFAULT (0) ," +
                    "reminder_time INTEGER DEFAULT (0) ," +
                    "reminder_type INTEGER (0) )"
            // The catch logs with a null throwable, so only the message text is kept, and then
            // returns normally. A failure here therefore does not stop the other two tables from
            // being created.
            try {
                database.execSQL(eventScheduleTableSQL)
            } catch (e: Throwable) {
                val logger = Logger2.instance
                if (logger.isLoggable(6, null)) {
                    logger.log(6, null, null, TAG + e.message.toString())
                }
            }
        }

        private fun createAttendeeTableIfNotExist(database: SQLiteDatabase) {
            // attendee_id is the key, so each attendee is stored once. Its events are linked
            // through event_relation_attendee_table.
            val eventAttendeeTableSQL = "CREATE TABLE IF NOT EXISTS event_attendee_table " +
                    "(attendee_name VARCHAR (36)," +
                    "attendee_email VARCHAR (36)," +
                    "attendee_id VARCHAR (36) NOT NULL PRIMARY KEY," +
                    "attendee_avatar VARCHAR (36))"
            try {
                database.execSQL(eventAttendeeTableSQL)
            } catch (e: Throwable) {
                val logger = Logger2.instance
                if (logger.isLoggable(6, null)) {
                    logger.log(6, null, null, TAG + e.message.toString())
                }
            }
        }

        private fun createAttendeeEventTableIfNotExist(database: SQLiteDatabase) {
            // No primary key is declared, so nothing in this schema stops the same event_share_id
            // and attendee_id pair from being stored twice.
            val eventRelationAttendeeTableSQL = "CREATE TABLE IF NOT EXISTS " +
                    "event_relation_attendee_table " +
                    "(event_share_id VARCHAR (36) NOT NULL," +
                    "attendee_id VARCHAR (36) NOT NULL," +
                    "attendee_right VARCHAR (36))"
            try {
                database.execSQL(eventRelationAttendeeTableSQL)
            } catch (e: Throwable) {
                val logger = Logger2.instance
                if (logger.isLoggable(6, null)) {
                    logger.log(6, null, null, TAG + e.message.toString())
                }
            }
        }

        @JvmStatic
        fun createTable(db: SQLiteDatabase) {
            // Each helper swallows its own SQL errors, so this catch only sees failures outside
            // them. Unlike the helpers, it passes the throwable to the logger.
            try {
                createEventTableIfNotExist(db)
                createAttendeeTableIfNotExist(db)
                createAttendeeEventTableIfNotExist(db)
            } catch (e: Throwable) {
                val logger = Logger2.instance
                if (logger.isLoggable(6, null)) {
                    logger.log(6, null, e, TAG + e.message.toString())
                }
            }
        }

        @JvmStatic
        fun upgrade(db: SQLiteDatabase, oldVersion: Int) {
            try {
                createEventTableIfNotExist(db)
                createAttendeeTableIfNotExist(db)
                createAttendeeEventTableIfNotExist(db)
                // The extra step depends on oldVersion: 140 or above adds the dirty column, and
                // exactly 139 drops the three older event tables. At 138 or below, only the
                // creates above run. For example, 139 fails the first test and passes the > 138
                // test.
                if (oldVersion >= 140) {
                    db.execSQL(
                        "ALTER TABLE event_schedule_table " +
                                "ADD COLUMN dirty INTEGER NOT NULL DEFAULT (0);"
                    )
                } else if (oldVersion > 138) {
                    // The DROPs run in order without IF EXISTS. The first one that throws skips
                    // the rest and lands in the catch below, which logs it.
                    db.execSQL("DROP TABLE event_table")
                    db.execSQL("DROP TABLE event_rule_table")
                    db.execSQL("DROP TABLE event_operation_table")
                }
            } catch (e: Throwable) {
                val logger = Logger2.instance
                if (logger.isLoggable(6, null)) {
                    logger.log(6, null, e, TAG + e.message.toString())
                }
            }
        }
    }
}
