package com.obnevio.task.calendar.helper.recurrence

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * A wall-clock date-time in a named time zone, read and written in the RFC 5545 (RFC 2445) basic
 * forms: `yyyyMMdd` for an all-day value, `yyyyMMdd'T'HHmmss` for a local one and the same with a
 * trailing `Z` for UTC.
 */
class ICalTimeBuilder(zone: String = TimeZone.getDefault().id) {

    var year = 1970
    var month = 0          // 0-based, as in Calendar
    var monthDay = 1
    var hour = 0
    var minute = 0
    var second = 0

    /** An all-day value has no time of day; it stands for its date at midnight in [tzid]. */
    var isAllDay = false

    private var zoneId: String = zone

    /** Zone id of this value; assigning a new one keeps the instant and moves the wall clock. */
    var tzid: String
        get() = zoneId
        set(value) = switchTimezone(value)

    private fun calendar(): Calendar = Calendar.getInstance(TimeZone.getTimeZone(zoneId)).apply { clear() }

    /** Sets the wall clock to [millis] in the current zone. */
    fun setTime(millis: Long) {
        val c = calendar()
        c.timeInMillis = millis
        year = c.get(Calendar.YEAR)
        month = c.get(Calendar.MONTH)
        monthDay = c.get(Calendar.DAY_OF_MONTH)
        hour = c.get(Calendar.HOUR_OF_DAY)
        minute = c.get(Calendar.MINUTE)
        second = c.get(Calendar.SECOND)
    }

    /** Moves to another zone keeping the same instant. */
    fun switchTimezone(zone: String) {
        val millis = toMillis()
        zoneId = zone
        setTime(millis)
    }

    /** Same as [switchTimezone]. */
    fun setTimezone(zone: String) = switchTimezone(zone)

    fun toMillis(): Long {
        val c = calendar()
        if (isAllDay) {
            c.set(year, month, monthDay, 0, 0, 0)
        } else {
            c.set(year, month, monthDay, hour, minute, second)
        }
        return c.timeInMillis
    }

    fun format2445(): String {
        val date = String.format(Locale.ROOT, "%04d%02d%02d", year, month + 1, monthDay)
        if (isAllDay) return date
        val time = String.format(Locale.ROOT, "T%02d%02d%02d", hour, minute, second)
        return date + time + if (zoneId == "UTC") "Z" else ""
    }

    /**
     * Reads `yyyyMMdd`, `yyyyMMddTHHmmss` or `yyyyMMddTHHmmssZ`; a `Z` value is put in UTC, a local
     * one stays in the current zone.
     */
    fun parse(value: String) {
        val s = value.trim()
        require(s.length >= 8) { "bad date-time: $value" }
        year = s.substring(0, 4).toInt()
        month = s.substring(4, 6).toInt() - 1
        monthDay = s.substring(6, 8).toInt()
        if (s.length >= 15 && s[8] == 'T') {
            hour = s.substring(9, 11).toInt()
            minute = s.substring(11, 13).toInt()
            second = s.substring(13, 15).toInt()
            isAllDay = false
            if (s.length > 15 && s[15] == 'Z') {
                zoneId = "UTC"
            }
        } else {
            hour = 0
            minute = 0
            second = 0
            isAllDay = true
        }
    }
}
