/*
 * Expands recurrence rules into occurrence start times. `expand` gathers RRULE occurrences and
 * RDATEs into one sorted set. It subtracts EXRULE occurrences, EXDATEs and holiday dates by exact
 * millisecond match, then clips the result to the range. For each rule, `expandRule` walks
 * numbered periods from the start and asks `candidateDays` for that period's days, which
 * `daysInMonth` or `matchesFilters` narrow down. It then stamps the start's time of day onto each
 * day. `lastOccurrence` reuses `expand` over an unbounded range.
 */
package com.obnevio.task.calendar.helper.recurrence

import java.util.Calendar
import java.util.TimeZone

/**
 * Turns a [RecurrenceSet] into occurrence start times (epoch milliseconds), counted from a start
 * date-time whose wall clock and zone the occurrences keep.
 */
class RecurrenceExpander {

    companion object {
        /** Upper bound on generated occurrences for rules without an end. */
        private const val MAX_OCCURRENCES = 2000
        /** Upper bound on rule periods walked, so sparse rules also stop. */
        private const val MAX_PERIODS = 20000
    }

    /**
     * Occurrences from [rangeStart] on, before [rangeEnd] (-1: no end), sorted and without
     * duplicates.
     */
    fun expand(dtStart: ICalTimeBuilder, set: RecurrenceSet, rangeStart: Long, rangeEnd: Long): LongArray {
        // A sorted set, so an RRULE occurrence and an RDATE at the same millisecond collapse into
        // one, and the output comes out ascending.
        val result = sortedSetOf<Long>()
        set.rrules?.forEach { result.addAll(expandRule(dtStart, it, rangeStart, rangeEnd)) }
        // RDATEs are not range-checked here; the final filter clips them along with everything
        // else.
        set.rdates?.forEach { result.add(it) }
        val excluded = HashSet<Long>()
        // Exclusions only remove a time when its millisecond value equals an included one exactly.
        set.exrules?.forEach { excluded.addAll(expandRule(dtStart, it, rangeStart, rangeEnd)) }
        set.exdates?.forEach { excluded.add(it) }
        set.holidayExdates?.forEach { excluded.add(it) }
        return result.filter { it !in excluded && it >= rangeStart && (rangeEnd < 0 || it < rangeEnd) }
            .toLongArray()
    }

    /** Start of the last occurrence; -1 when the recurrence never ends, 0 when it has none. */
    fun lastOccurrence(dtStart: ICalTimeBuilder, set: RecurrenceSet): Long {
        // A rule with neither COUNT nor UNTIL never ends, so one such rule makes the whole set
        // endless. A set with only RDATEs (null rrules) falls through.
        if (set.rrules?.any { it.count <= 0 && it.until.isNullOrEmpty() } == true) {
            return -1L
        }
        // Long.MIN_VALUE and -1 take every occurrence. When all are excluded or there are none,
        // maxOrNull gives null and the result is 0.
        return expand(dtStart, set, Long.MIN_VALUE, -1L).maxOrNull() ?: 0L
    }

    private fun expandRule(dtStart: ICalTimeBuilder, rule: RRule, rangeStart: Long, rangeEnd: Long): List<Long> {
        // TimeZone.getTimeZone returns GMT for an ID it does not know.
        val zone = TimeZone.getTimeZone(dtStart.tzid)
        val start = dtStart.toMillis()
        val until = rule.until?.takeIf { it.isNotEmpty() }?.let {
            ICalTimeBuilder(dtStart.tzid).apply {
                parse(it)
            }.let { time ->
                // A date-only UNTIL includes that whole day.
                if (time.isAllDay) time.toMillis() + 24L * 60 * 60 * 1000 - 1 else time.toMillis()
            }
        }
        // `firstDayOfWeek` is only used by WEEKLY to find each period's week start; a WKST that
        // RRule.dayOf rejects falls back to Monday.
        val base = Calendar.getInstance(zone).apply {
            timeInMillis = start
            firstDayOfWeek = rule.wkst?.let { runCatching { RRule.dayOf(it) }.getOrNull() } ?: Calendar.MONDAY
        }
        // All-day starts give midnight occurrences. Others keep the start's wall-clock time in its
        // zone, so across a DST change the local time stays and the UTC offset moves.
        val hour = if (dtStart.isAllDay) 0 else base.get(Calendar.HOUR_OF_DAY)
        val minute = if (dtStart.isAllDay) 0 else base.get(Calendar.MINUTE)
        val second = if (dtStart.isAllDay) 0 else base.get(Calendar.SECOND)

        // `out` holds only in-range times, while `produced` counts every occurrence from the
        // start, because COUNT is defined from the start.
        val out = ArrayList<Long>()
        var produced = 0
        // Sparse rules that rarely or never match, such as BYMONTHDAY=30 with BYMONTH=2, stop
        // after MAX_PERIODS periods.
        for (period in 0 until MAX_PERIODS) {
            val days = candidateDays(base, rule, period)
            for (day in days) {
                day.set(Calendar.HOUR_OF_DAY, hour)
                day.set(Calendar.MINUTE, minute)
                day.set(Calendar.SECOND, second)
                day.set(Calendar.MILLISECOND, 0)
                val millis = day.timeInMillis
                // Days of the first period that fall before the start, such as earlier weekdays of
                // the first week, are skipped and not counted.
                if (millis < start) continue
                // Days come ascending within and across periods, so the first day past UNTIL ends
                // the rule.
                if (until != null && millis > until) return out
                if (rangeEnd >= 0 && millis >= rangeEnd) return out
                // COUNT counts from the start; the cap counts only what falls in the range.
                if (millis >= rangeStart) out.add(millis)
                // Counted even when outside the range. With COUNT=10 and a range beginning after
                // the third occurrence, seven are returned.
                produced++
                if (rule.count in 1..produced || out.size >= MAX_OCCURRENCES) return out
            }
        }
        return out
    }

    /** The days of the [period]-th period of the rule, in order. */
    private fun candidateDays(base: Calendar, rule: RRule, period: Int): List<Calendar> {
        // For example, interval 2 and period 3 moves 6 days, weeks, months or years from the
        // start.
        val step = period * rule.interval
        val days = ArrayList<Calendar>()
        when (rule.freq) {
            "DAILY" -> {
                // DAILY yields one day per period; BYDAY matches only the weekday, and its ordinal
                // plays no part.
                val day = copyOf(base).apply { add(Calendar.DAY_OF_MONTH, step) }
                if (matchesFilters(day, rule, checkByDay = true)) days.add(day)
            }
            "WEEKLY" -> {
                val weekStart = copyOf(base).apply {
                    add(Calendar.WEEK_OF_YEAR, step)
                    // Back to the week's first day: a Wednesday (4) with Monday (2) first gives
                    // shift 2.
                    val shift = (get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7
                    add(Calendar.DAY_OF_MONTH, -shift)
                }
                // BYDAY ordinals are ignored for WEEKLY; without BYDAY only the start's weekday is
                // wanted.
                val wanted = if (rule.byDay.isEmpty()) setOf(base.get(Calendar.DAY_OF_WEEK)) else rule.byDay.map { it.second }.toSet()
                for (i in 0 until 7) {
                    val day = copyOf(weekStart).apply { add(Calendar.DAY_OF_MONTH, i) }
                    if (day.get(Calendar.DAY_OF_WEEK) in wanted && matchesFilters(day, rule, checkByDay = false)) days.add(day)
                }
            }
            "MONTHLY" -> {
                // Moving to day 1 before adding months keeps a 31st start from clamping into a
                // shorter month; `daysInMonth` picks the day afterwards.
                val month = copyOf(base).apply {
                    set(Calendar.DAY_OF_MONTH, 1)
                    add(Calendar.MONTH, step)
                }
                // BYMONTH is 1-based, while Calendar.MONTH is 0-based.
                if (rule.byMonth.isEmpty() || (month.get(Calendar.MONTH) + 1) in rule.byMonth) {
                    days.addAll(daysInMonth(month, rule, base.get(Calendar.DAY_OF_MONTH)))
                }
            }
            "YEARLY" -> {
                val year = copyOf(base).apply {
                    set(Calendar.DAY_OF_MONTH, 1)
                    add(Calendar.YEAR, step)
                }
                // Without BYMONTH only the start's month repeats each year.
                val months = if (rule.byMonth.isEmpty()) listOf(base.get(Calendar.MONTH)) else rule.byMonth.sorted().map { it - 1 }
                for (m in months) {
                    val month = copyOf(year).apply { set(Calendar.MONTH, m) }
                    days.addAll(daysInMonth(month, rule, base.get(Calendar.DAY_OF_MONTH)))
                }
            }
        }
        return days
    }

    /** Days of the month that [month] (set to its first day) belongs to, chosen by the rule. */
    private fun daysInMonth(month: Calendar, rule: RRule, defaultDay: Int): List<Calendar> {
        val length = month.getActualMaximum(Calendar.DAY_OF_MONTH)
        val picked = sortedSetOf<Int>()
        when {
            // BYMONTHDAY wins over BYDAY. A negative value counts from the end: -1 in a 30-day
            // month is 30. Days the month lacks, such as 31 in April, are dropped.
            rule.byMonthDay.isNotEmpty() -> rule.byMonthDay.forEach {
                val d = if (it < 0) length + 1 + it else it
                if (d in 1..length) picked.add(d)
            }
            // Ordinal 0 takes every such weekday. For -1FR with Fridays 5, 12, 19 and 26,
            // matches[4 - 1] is 26.
            rule.byDay.isNotEmpty() -> rule.byDay.forEach { (ordinal, weekday) ->
                val matches = (1..length).filter { d ->
                    copyOf(month).apply { set(Calendar.DAY_OF_MONTH, d) }.get(Calendar.DAY_OF_WEEK) == weekday
                }
                when {
                    ordinal == 0 -> picked.addAll(matches)
                    ordinal > 0 && ordinal <= matches.size -> picked.add(matches[ordinal - 1])
                    ordinal < 0 && -ordinal <= matches.size -> picked.add(matches[matches.size + ordinal])
                }
            }
            // With no BY-day rule the start's day is used, so a start on the 31st skips months
            // that are shorter.
            defaultDay <= length -> picked.add(defaultDay)
        }
        // The sorted set yields the days ascending and merges overlapping BYDAY picks.
        return picked.map { d -> copyOf(month).apply { set(Calendar.DAY_OF_MONTH, d) } }
    }

    private fun matchesFilters(day: Calendar, rule: RRule, checkByDay: Boolean): Boolean {
        if (rule.byMonth.isNotEmpty() && (day.get(Calendar.MONTH) + 1) !in rule.byMonth) return false
        if (rule.byMonthDay.isNotEmpty()) {
            val d = day.get(Calendar.DAY_OF_MONTH)
            val length = day.getActualMaximum(Calendar.DAY_OF_MONTH)
            // Negative entries resolve against this day's own month length.
            if (rule.byMonthDay.none { (if (it < 0) length + 1 + it else it) == d }) return false
        }
        if (checkByDay && rule.byDay.isNotEmpty() && rule.byDay.none { it.second == day.get(Calendar.DAY_OF_WEEK) }) return false
        return true
    }

    /**
     * Calendar is mutable, so callers move clones and never shift `base` or a week start.
     */
    private fun copyOf(calendar: Calendar): Calendar = calendar.clone() as Calendar
}
