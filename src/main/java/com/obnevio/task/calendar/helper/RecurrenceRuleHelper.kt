/*
 * Converts between epoch milliseconds and iCalendar date strings, and expands a ScheduleEvent's
 * recurrence into occurrence times. initRecurrenceSet builds a RecurrenceSet from the event's
 * rrule, rdate, exrule and exdate. It adds a weekend exclusion rule, holiday exclusion dates and
 * special added dates according to the event's flags and repeatStyle. expandEvent,
 * getEventRepeatCount and getLastOccurrence all start from that set, and the expansion work runs
 * on Dispatchers.Default. addExdates and removeExdates rewrite event.exdate in place: they parse
 * it to millis, edit that collection and format it back.
 */
package com.obnevio.task.calendar.helper

import android.util.Log
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.recurrence.ICalTimeBuilder
import com.obnevio.task.calendar.helper.recurrence.RecurrenceExpander
import com.obnevio.task.calendar.helper.recurrence.RecurrenceSet
import com.obnevio.task.util.HolidayCalendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2
import com.obnevio.task.calendar.helper.CalendarUtils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object RecurrenceRuleHelper {

    private fun formatHolidayDates(tzid: String?, time: String): String =
        joinWithTzid(HolidayCalendar.holidayDates(), tzid, time)

    private fun formatSpecialDates(tzid: String?, time: String): String =
        joinWithTzid(HolidayCalendar.specialDates(), tzid, time)

    private fun ensureValueDatePrefix(s: String): String =
        if (s.startsWith("VALUE=DATE:")) s
        else "VALUE=DATE:" + s

    private fun joinWithTzid(
        list: List<String>,
        tzid: String?,
        time: String
    ): String {
        // An empty list gives an empty string rather than a TZID prefix with no dates after it.
        if (list.isEmpty()) return ""
        val zone = tzid ?: TimeZone.getDefault().id
        // Each date gets the same time of day, e.g. dates 20240101 and 20240102 with time 093000
        // and zone Asia/Shanghai give TZID=Asia/Shanghai:20240101T093000,20240102T093000.
        val dates = list.joinToString(",") { "${it}T$time" }
        return "TZID=" + zone + ":" + dates
    }

    /**
     * Timed values are switched to UTC before formatting, so the exdate text written back does not
     * depend on the event's zone; all-day values skip that switch.
     */
    private fun formatDateTime(millis: Long, allDay: Boolean): String {
        val icalTime = ICalTimeBuilder()
        icalTime.setTime(millis)
        icalTime.isAllDay = allDay
        if (!allDay) {
            icalTime.setTimezone("UTC")
            icalTime.tzid = "UTC"
        }
        return icalTime.format2445()
    }

    /**
     * Expands a bare rrule with no rdate, exrule or exdate, starting the range at dtstart; the
     * default rangeEnd of -1 leaves the range open at the top.
     */
    suspend fun expandRrule(
        rrule: String?,
        dtstart: Long,
        timeZone: String?,
        allDay: Boolean = false,
        rangeEnd: Long = -1L
    ): Array<Long> {
        if (rrule.isNullOrEmpty()) return emptyArray()
        val recurrenceSet = RecurrenceSet(rrule, null, null, null)
        return expandOccurrences(dtstart, dtstart, rangeEnd, timeZone, allDay, recurrenceSet)
    }

    /**
     * Like formatDateTime, but the builder starts in the given zone, or the default zone when
     * null; timed values still come out in UTC.
     */
    fun formatDateTimeInZone(millis: Long, allDay: Boolean, timeZone: String?): String {
        val zone = timeZone ?: TimeZone.getDefault().id
        val icalTime = ICalTimeBuilder(zone)
        icalTime.setTime(millis)
        icalTime.isAllDay = allDay
        if (!allDay) {
            icalTime.setTimezone("UTC")
            icalTime.tzid = "UTC"
        }
        return icalTime.format2445()
    }

    /**
     * All-day values use the device zone whatever timeZone says and get a VALUE=DATE: prefix;
     * timed values get a TZID= prefix in the given zone. Any exception yields an empty string.
     */
    fun toIcalDateString(millis: Long, allDay: Boolean, timeZone: String?): String {
        return runCatching {
            val currentTz = TimeZone.getDefault().id
            val icalTime = ICalTimeBuilder(if (allDay) currentTz else timeZone ?: currentTz)
            icalTime.setTime(millis)
            icalTime.isAllDay = allDay
            val date = icalTime.format2445()
            if (allDay) {
                "VALUE=DATE:" + date
            } else {
                "TZID=" + (timeZone ?: currentTz) + ":" + date
            }
        }.getOrDefault("")
    }

    /**
     * Removes every RRULE: occurrence, not just a leading one; null gives an empty string.
     */
    fun stripRrulePrefix(s: String?): String = s?.replace("RRULE:", "") ?: ""

    /**
     * Merges new millis into the existing exdate. The set drops duplicates: if the exdate holds A
     * and curMills is [A, B], the result holds A and B once each. Any failure leaves event.exdate
     * unchanged.
     */
    fun addExdates(event: ScheduleEvent, curMills: List<Long>){
        if(curMills.isEmpty()){
            return
        }
        runCatching {
            val curExdates =
                parseRecurrenceDates(stripValueDatePrefix(event.exdate)).toMutableSet()
            curExdates.addAll(curMills)
            val newExDates = curExdates.map {
                formatDateTime(it, event.allDay)
            }.joinToString(",")
            event.exdate = if (newExDates.isNotEmpty()) {
                // All-day exdates carry a single VALUE=DATE: prefix in front of the whole comma
                // list.
                if (event.allDay) ensureValueDatePrefix(newExDates) else newExDates
            } else {
                null
            }
        }
    }

    fun addExdateMillis(event: ScheduleEvent, vararg curMillis: Long) {
        addExdates(event, curMillis.toList())
    }

    /**
     * Expands on Dispatchers.Default from dtstart in the given zone, using the default zone when
     * it is null or empty. Failures are logged at debug level and give an empty array.
     */
    private suspend fun expandOccurrences(
        dtstart: Long,
        rangeStart: Long,
        rangeEnd: Long,
        timeZone: String?,
        allDay: Boolean,
        recurrenceSet: RecurrenceSet
    ): Array<Long> = runCatching {
        withContext(Dispatchers.Default) {
            val zone = if (timeZone.isNullOrEmpty()) TimeZone.getDefault().id else timeZone
            val icalTime = ICalTimeBuilder(zone).apply {
                setTime(dtstart)
                isAllDay = allDay
            }

            RecurrenceExpander().expand(icalTime, recurrenceSet, rangeStart, rangeEnd)
                .filter {
                    var valid = it >= dtstart && it >= rangeStart
                    // The upper bound applies only when rangeEnd > rangeStart, so -1 means
                    // open-ended. Example: dtstart 1000, rangeStart 500, rangeEnd 400 keeps every
                    // occurrence at or after 1000.
                    if (rangeEnd > rangeStart) {
                        valid = valid && it < rangeEnd
                    }
                    valid
                }.toTypedArray()
        }
    }.onFailure {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "RecurrenceRuleHelper expand error $it")
        }
    }.getOrDefault(emptyArray())

    /**
     * Returns an empty array when the event has no rrule or its set cannot be built; that return
     * leaves expandEvent directly from inside runCatching.
     */
    suspend fun expandEvent(
        event: ScheduleEvent,
        rangeStart: Long,
        rangeEnd: Long
    ): Array<Long> {
        return runCatching {
            val recurrenceSet = initRecurrenceSet(event)
                ?: return emptyArray()

            var expandLong =  expandOccurrences(
                event.eventStartTime,
                rangeStart,
                rangeEnd,
                event.timeZone,
                event.allDay,
                recurrenceSet
            )

            // 有结束次数或结束日期时，去掉最后一次之后的时间
            if(event.repeatStyle == 2) {
                // For repeatStyle 2, special dates are added as rdates. Occurrences later than the
                // last one of the bare rrule, ignoring rdates and exclusions, are dropped, so
                // special dates after a count or until end do not appear.
                val rule = RecurrenceRule.parse(event.rrule, event.repeatExtra, event.repeatStyle)
                if(rule.count > 0 || !rule.until.isNullOrEmpty()) {
                    val endTimeMillis = getLastOccurrenceOfRule(
                        event.rrule,
                        event.eventStartTime,
                        event.timeZone,
                        event.allDay
                    )
                    expandLong = expandLong.filter {
                        it <= endTimeMillis
                    }.toTypedArray()
                }
            }

            return expandLong
        }.getOrDefault(emptyArray())
    }

    /**
     * Only count-only and until-only rules add to the total. A rule with both count and until, or
     * neither, adds nothing. Example: rules COUNT=5 and an until-only rule give 5 plus the size of
     * one full expansion.
     */
    suspend fun getEventRepeatCount(
        event: ScheduleEvent
    ): Int {
        // The set is built fresh here, so clearing its exdates does not touch the event; exrules
        // and holidayExdates still apply.
        val recurrenceSet = initRecurrenceSet(event)?: return 0
        // 统计次数时不排除exdate
        recurrenceSet.exdates = null
            // 获取设定的总count
        val rList = recurrenceSet.rrules
        // A set without any rrules counts as zero repeats.
        if (rList == null) {
            return 0
        }

        var count = 0
        var untilCounted = false
        rList.forEach { rr ->
            val until = rr.until
            if(rr.count > 0 && until.isNullOrEmpty()) {
                count += rr.count
                return@forEach
            }

            if(rr.count <= 0 && !until.isNullOrEmpty() && !untilCounted) {
                // This expands the whole set rather than the single rule rr, so the set's
                // occurrences are counted once however many until-only rules it holds.
                untilCounted = true
                // Starts at the event start with an end of -1, so only the until date limits this
                // expansion.
                count += expandOccurrences(
                    event.eventStartTime,
                    event.eventStartTime,
                    -1,
                    event.timeZone,
                    event.allDay,
                    recurrenceSet
                ).size
            }
        }
        return count
    }

    /**
     * Failures are logged at error level and give 0, so callers cannot tell "none" from "failed".
     */
    private suspend fun findLastOccurrence(
        dtstart: Long,
        timeZone: String?,
        allDay: Boolean,
        recurrenceSet: RecurrenceSet
    ): Long = runCatching {
        withContext(Dispatchers.Default) {
            val zone = if (timeZone.isNullOrEmpty()) TimeZone.getDefault().id else timeZone
            val icalTime = ICalTimeBuilder(zone).apply {
                setTime(dtstart)
                isAllDay = allDay
            }

            RecurrenceExpander().lastOccurrence(icalTime, recurrenceSet)
        }
    }.onFailure {
        if (Logger2.isLoggable(Log.ERROR, null)) {
            Logger2.log(Log.ERROR, null, null, "RecurrenceRuleHelper getLastOccurrence fail = $it")
        }
    }.getOrDefault(0)

    /**
     * Uses the event's full set, including weekend and holiday exclusions, special dates and
     * exdates, unlike getLastOccurrenceOfRule.
     */
    suspend fun getLastOccurrence(
        event: ScheduleEvent
    ): Long {
        val recurrenceSet = initRecurrenceSet(event)?: return 0
        return findLastOccurrence(
            event.eventStartTime,
            event.timeZone,
            event.allDay,
            recurrenceSet
        )
    }

    /**
     * Builds a set from raw strings. The strip helpers turn null optional parts into empty strings
     * before RecurrenceSet sees them.
     */
    suspend fun getLastOccurrenceOfRule(
        rrule: String?,
        dtstart: Long,
        timeZone: String?,
        allDay: Boolean = false,
        rdate: String? = null,
        exrule: String? = null,
        exdate: String? = null
    ): Long {
        if (rrule.isNullOrEmpty()) return 0
        return runCatching {
            val recurrenceSet = RecurrenceSet(
                stripRrulePrefix(rrule),
                stripValueDatePrefix(rdate),
                stripRrulePrefix(exrule),
                stripValueDatePrefix(exdate),
            )
            findLastOccurrence(dtstart, timeZone, allDay, recurrenceSet)
        }.onFailure {
            if (Logger2.isLoggable(Log.ERROR, null)) {
                Logger2.log(Log.ERROR, null, null, "RecurrenceRuleHelper getLastOccurrence fail = $it")
            }
        }.getOrDefault(0)
    }

    /**
     * A null rrule or any failure while building gives null, which the callers turn into an empty
     * array or 0.
     */
    private suspend fun initRecurrenceSet(event: ScheduleEvent): RecurrenceSet? {
        val currentRrule = event.rrule ?: return null
        return runCatching {
            withContext(Dispatchers.Default) {
                // 除周六周日
                val exrule = if (!event.skipWeekends()) {
                    event.exrule
                } else {
                    // Several exrules are joined by newlines, with the weekly Saturday/Sunday rule
                    // placed first.
                    if (event.exrule.isNullOrEmpty()) {
                        "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=SA,SU"
                    } else {
                        "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=SA,SU\n" + event.exrule
                    }
                }

                val ts = event.eventStartTime
                val zone = event.timeZone
                // The event's start time of day in its zone, e.g. a 09:30 start gives 093000. It
                // is appended to each holiday and special date so those dates match the event's
                // own occurrences.
                val hourMin = SimpleDateFormat("HHmmss", Locale.ROOT).apply {
                    timeZone = TimeZone.getTimeZone(zone ?: TimeZone.getDefault().id)
                }.format(ts)
                // 跳过节假日
                var exdate = if (event.skipHolidays()) formatHolidayDates(event.timeZone, hourMin) else ""
                var rdate = stripValueDatePrefix(event.rdate)
                // For repeatStyle 2, special dates are joined to any rdate by a newline, and
                // holiday exclusions are set whether or not skipHolidays is on.
                if (event.repeatStyle == 2) {
                    val workDateList = formatSpecialDates(event.timeZone, hourMin)
                    rdate = if(rdate.isEmpty()){
                        workDateList
                    }else {
                        rdate + "\n" + workDateList
                    }

                    exdate = formatHolidayDates(event.timeZone, hourMin)
                }

                val curExdate = stripValueDatePrefix(event.exdate)

                RecurrenceSet(
                    stripRrulePrefix(currentRrule),
                    stripValueDatePrefix(rdate),
                    stripRrulePrefix(exrule),
                    stripValueDatePrefix(curExdate),
                ).apply {
                    // If the holiday dates fail to parse, this only logs, and the set is still
                    // returned without holidayExdates being assigned.
                    try {
                        holidayExdates = RecurrenceSet.parseDates(exdate)
                    } catch (e: Exception) {
                        Log.d("RecurrenceSet", "IllegalArgumentException thrown when parsing time in recurrence $exdate")
                    }
                }
            }
        }.getOrNull()
    }

    /**
     * The regex is a character class, so the string is cut at the first '_', 'R', '|' or '@'. For
     * example, abcR2 gives abc and _x gives an empty string.
     */
    fun parseFirstToken(s: String?, default: String = ""): String {
        if (s.isNullOrEmpty()) return default
        return runCatching { s.split(Regex("[_R|@]"))[0] }.getOrDefault(default)
    }

    /**
     * Null or empty input, or a parse failure (logged at debug level), gives an empty array.
     */
    fun parseRecurrenceDates(s: String?): LongArray {
        if (s.isNullOrEmpty()) return longArrayOf()
        return runCatching { RecurrenceSet.parseDates(s) }.onFailure {
            if (Logger2.isLoggable(Log.DEBUG, null)) {
                Logger2.log(Log.DEBUG, null, null, "RecurrenceRuleHelper parseRecurrenceDates error $it")
            }
        }.getOrDefault(longArrayOf())
    }

    /**
     * Accepts three forms: VALUE=DATE:, TZID=zone:time, or a bare value parsed with no zone. Any
     * failure gives 0.
     */
    fun parseTimeMillis(s: String?): Long {
        if (s.isNullOrEmpty()) return 0
        return runCatching {
            var source = s
            var zone: String? = null
            when {
                s.startsWith("VALUE=DATE:") -> {
                    source = stripValueDatePrefix(s)
                }
                s.startsWith("TZID=") -> {
                    // The split runs on '=', '|' or ':', so TZID=Asia/Shanghai:20240101T093000
                    // gives TZID, Asia/Shanghai and 20240101T093000.
                    val parts = s.split(Regex("[=|:]"))
                    zone = parts[1]
                    source = parts[2]
                }
            }
            CalendarUtils.parseIcalDateTime(source, zone, true)
        }.getOrDefault(0)
    }

    /**
     * Timed values are switched to UTC before conversion. Unlike its neighbours, this has no
     * runCatching, so any exception from parse reaches the caller.
     */
    fun toMillis(s: String?, allDay: Boolean): Long {
        if (s.isNullOrEmpty()) return 0
        val icalTime = ICalTimeBuilder().apply {
            parse(s)
            if (!allDay) setTimezone("UTC")
        }
        return icalTime.toMillis()
    }

    /**
     * Replaces every occurrence, so VALUE=DATE:a,VALUE=DATE:b becomes a,b.
     */
    fun stripValueDatePrefix(s: String?): String {
        return s?.replace("VALUE=DATE:", "") ?: ""
    }

    /**
     * Drops the given millis from exdate, removes duplicates and reformats the rest. If nothing
     * remains, exdate becomes null; any failure leaves it unchanged.
     */
    fun removeExdates(event: ScheduleEvent, vararg curMillis: Long) {
        val exdates = stripValueDatePrefix(event.exdate)
        if(exdates.isEmpty()) {
            return
        }

        runCatching {
            val newExdates = parseRecurrenceDates(exdates).filter {
                it !in curMillis
            }.distinct().map {
                formatDateTime(it, event.allDay)
            }.let {
                if(it.isNotEmpty()) {
                    it.joinToString(",")
                } else ""
            }
            event.exdate = if (newExdates.isNotEmpty()) {
                if (event.allDay) ensureValueDatePrefix(newExdates) else newExdates
            } else {
                null
            }
        }

    }
}
