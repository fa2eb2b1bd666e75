package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.helper.recurrence.ICalTimeBuilder
import java.util.Calendar
import java.util.TimeZone

/**
 * Date helpers of the calendar screens, all in the device time zone unless a zone is given.
 */
object CalendarUtils {

    private fun calendarOf(millis: Long): Calendar = Calendar.getInstance().apply { timeInMillis = millis }

    /** Negative, 0 or positive as the local date of [first] is before, equal to or after [second]'s. */
    fun compareDays(first: Long, second: Long): Int {
        val a = calendarOf(first)
        val b = calendarOf(second)
        val years = a.get(Calendar.YEAR).compareTo(b.get(Calendar.YEAR))
        return if (years != 0) years else a.get(Calendar.DAY_OF_YEAR).compareTo(b.get(Calendar.DAY_OF_YEAR))
    }

    /** Whether [millis] falls in the current year. */
    fun isSameYear(millis: Long): Boolean =
        calendarOf(millis).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)

    /** Whether [first] and [second] fall in the same week: the first days of their weeks are one date. */
    fun isSameWeek(first: Long, second: Long): Boolean {
        fun weekStart(millis: Long) = calendarOf(millis).apply { set(Calendar.DAY_OF_WEEK, firstDayOfWeek) }.timeInMillis
        return compareDays(weekStart(first), weekStart(second)) == 0
    }

    /** Start of the hour after [millis]; 0 means now. */
    fun getNextHourStart(millis: Long): Long {
        val c = calendarOf(if (millis == 0L) System.currentTimeMillis() else millis)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        c.add(Calendar.HOUR_OF_DAY, 1)
        return c.timeInMillis
    }

    /**
     * Reads an iCalendar date or date-time (`yyyyMMdd`, `yyyyMMddTHHmmss[Z]`) in [zone] (the device
     * zone when null); with [allDayAsLocal] a date-only value is local midnight of that date.
     */
    fun parseIcalDateTime(value: String, zone: String?, allDayAsLocal: Boolean): Long {
        val time = ICalTimeBuilder(zone ?: TimeZone.getDefault().id)
        time.parse(value)
        if (time.isAllDay && !allDayAsLocal) {
            time.isAllDay = false
            time.switchTimezone("UTC")
        }
        return time.toMillis()
    }
}
