/*
 * Parses an event's recurrence text into RRule arrays and millisecond date lists. Null or empty
 * input leaves a field null, which is how `hasRecurrence` and the expander's null checks recognise
 * "none". `holidayExdates` starts null; it is set after construction, and the expander treats it
 * as extra exclusions.
 */
package com.obnevio.task.calendar.helper.recurrence

import java.util.TimeZone

/**
 * The recurrence of one event: its RRULEs and RDATEs, minus its EXRULEs and EXDATEs (and the
 * holiday dates skipped on top of those).
 */
class RecurrenceSet(rrule: String?, rdate: String?, exrule: String?, exdate: String?) {

    var rrules: Array<RRule>? = parseRules(rrule)
    var rdates: LongArray? = if (rdate.isNullOrEmpty()) null else parseDates(rdate)
    var exrules: Array<RRule>? = parseRules(exrule)
    var exdates: LongArray? = if (exdate.isNullOrEmpty()) null else parseDates(exdate)
    var holidayExdates: LongArray? = null

    fun hasRecurrence(): Boolean = rrules != null || rdates != null

    companion object {

        private fun parseRules(text: String?): Array<RRule>? {
            if (text.isNullOrEmpty()) return null
            // One rule per line; blank lines are skipped.
            val rules = text.split('\n').map { it.trim() }.filter { it.isNotEmpty() }.map { RRule.parse(it) }
            // An all-blank text gives null rather than an empty array.
            return if (rules.isEmpty()) null else rules.toTypedArray()
        }

        /**
         * Reads date lists such as `20240101T090000Z,20240102T090000Z`,
         * `TZID=Asia/Shanghai:20240101T090000` or `VALUE=DATE:20240101`, one list a line.
         */
        @JvmStatic
        fun parseDates(text: String): LongArray {
            val result = ArrayList<Long>()
            text.split('\n').map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
                var zone = TimeZone.getDefault().id
                var values = line
                // The last colon splits the parameters from the values; a plain list such as
                // `20240101T090000Z` has no colon, so the whole line is values.
                val colon = line.lastIndexOf(':')
                if (colon >= 0) {
                    line.substring(0, colon).split(';').forEach { param ->
                        if (param.startsWith("TZID=")) zone = param.substring(5)
                    }
                    values = line.substring(colon + 1)
                }
                // Each comma-separated value is parsed in the zone found on its own line.
                values.split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach {
                    val time = ICalTimeBuilder(zone)
                    time.parse(it)
                    result.add(time.toMillis())
                }
            }
            return result.toLongArray()
        }
    }
}
