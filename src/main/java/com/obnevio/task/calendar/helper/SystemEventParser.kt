/*
 * Maps the current row of a calendar Instances cursor to a read-only ScheduleEvent flagged as a
 * system event. loadSystemEvents uses getColumnIndexSafe to read BEGIN and END for its range
 * check, then calls buildEventFromCursor on the same row. Neither method moves the cursor, so the
 * caller drives iteration.
 */
package com.obnevio.task.calendar.helper

import android.database.Cursor
import android.provider.CalendarContract.Instances
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleEvent

object SystemEventParser {
    /**
     * Returns -1 both when the column is absent and when getColumnIndex throws.
     */
    fun getColumnIndexSafe(cursor: Cursor, columnName: String): Int {
        return runCatching {
            cursor.getColumnIndex(columnName)
        }.getOrDefault(-1)
    }

    /**
     * Any exception while reading the row is logged and turned into null, which the caller treats
     * as a row to skip.
     */
    fun buildEventFromCursor(it: Cursor): ScheduleEvent? {
        return runCatching {
            // The provider's event id becomes the guid as text, so every instance of a recurring
            // event shares one guid.
            val id = it.getLong(getColumnIndexSafe(it, Instances.EVENT_ID))
            val title = it.getString(getColumnIndexSafe(it, Instances.TITLE))
            val location = it.getString(getColumnIndexSafe(it, Instances.EVENT_LOCATION))
            // Any nonzero ALL_DAY value counts as all-day.
            val allDay = it.getInt(getColumnIndexSafe(it, Instances.ALL_DAY)) != 0
            val organizer = it.getString(getColumnIndexSafe(it, Instances.ORGANIZER))
            val canModify = it.getInt(getColumnIndexSafe(it, Instances.GUESTS_CAN_MODIFY))
            val timeZone = it.getString(getColumnIndexSafe(it, Instances.EVENT_TIMEZONE))
            val description = it.getString(getColumnIndexSafe(it, Instances.DESCRIPTION))
            val calendarId = it.getString(getColumnIndexSafe(it, Instances.CALENDAR_ID))
            val calendarDisplayName =
                it.getString(getColumnIndexSafe(it, Instances.CALENDAR_DISPLAY_NAME))
            val begin = it.getLong(getColumnIndexSafe(it, Instances.BEGIN))
            val end = it.getLong(getColumnIndexSafe(it, Instances.END))
            val startMinute = it.getInt(getColumnIndexSafe(it, Instances.START_MINUTE))
            val startDay = it.getInt(getColumnIndexSafe(it, Instances.START_DAY))
            val endMinute = it.getInt(getColumnIndexSafe(it, Instances.END_MINUTE))
            val endDay = it.getInt(getColumnIndexSafe(it, Instances.END_DAY))
            val alarm = it.getInt(getColumnIndexSafe(it, Instances.HAS_ALARM))
            val rrule = it.getString(getColumnIndexSafe(it, Instances.RRULE))
            val rdate = it.getString(getColumnIndexSafe(it, Instances.RDATE))
            val exdate = it.getString(getColumnIndexSafe(it, Instances.EXDATE))
            val exrule = it.getString(getColumnIndexSafe(it, Instances.EXRULE))
            // begin and end stay as provider millis here, and the caller does the local time-zone
            // conversion; the recurrence strings are copied unparsed.
            ScheduleEvent(
                guid = id.toString(),
                title = title,
                description = description,
                calendarName =
                calendarDisplayName,
                calendarId = calendarId,
                allDay = allDay,
                eventStartTime = begin,
                eventEndTime = end,
                rrule = rrule,
                rdate = rdate,
                exdate = exdate,
                exrule = exrule,
                eventRight = EventRight.READONLY,
                timeZone = timeZone,
                systemEvent = true,
            )
        }.onFailure {
            scheduleLogE("SystemEventHelper ") { "buildEventFromCursor error $it" }
        }.getOrNull()
    }
}
