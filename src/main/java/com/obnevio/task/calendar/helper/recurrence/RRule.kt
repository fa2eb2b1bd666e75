/*
 * Turns RRULE or EXRULE text into fields and writes the fields back as rule text. parse splits the
 * text on ';' and reads each key=value part. It skips unknown keys and parts that have no key, and
 * throws if there is no FREQ. toString writes FREQ first, then INTERVAL only when above 1, then
 * WKST, BYDAY, BYMONTHDAY and BYMONTH, then UNTIL or else COUNT. dayOf and codeOf convert between
 * two-letter day codes and Calendar day numbers, in both directions.
 */
package com.obnevio.task.calendar.helper.recurrence

/**
 * One RFC 5545 RRULE, e.g. `FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;UNTIL=20241231T000000Z`. Only
 * the parts the calendar writes are understood: FREQ, INTERVAL, COUNT, UNTIL, BYDAY (with an
 * optional ordinal, e.g. `-1FR`), BYMONTHDAY, BYMONTH and WKST.
 */
class RRule {
    var freq: String? = null
    /**
     * parse never leaves this below 1 (INTERVAL=0 becomes 1), and toString writes it only when it
     * is above 1.
     */
    var interval: Int = 1
    /**
     * 0 means the rule has no count; toString writes COUNT only when this is positive and no UNTIL
     * is set.
     */
    var count: Int = 0
    var until: String? = null
    /** BYDAY entries as (ordinal, Calendar day of week); ordinal 0 means every such day. */
    var byDay: List<Pair<Int, Int>> = emptyList()
    var byMonthDay: List<Int> = emptyList()
    var byMonth: List<Int> = emptyList()   // 1..12
    var wkst: String? = null

    companion object {
        private val DAYS = listOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")

        /** Calendar.SUNDAY (1) .. Calendar.SATURDAY (7) for a two-letter day. */
        fun dayOf(code: String): Int {
            // Matching ignores case, and index 0 ("SU") gives 1, which is Calendar.SUNDAY.
            val index = DAYS.indexOf(code.uppercase())
            require(index >= 0) { "bad day: $code" }
            return index + 1
        }

        /**
         * Inverse of dayOf; a day outside 1..7 throws IndexOutOfBoundsException.
         */
        fun codeOf(day: Int): String = DAYS[day - 1]

        fun parse(text: String): RRule {
            val rule = RRule()
            text.removePrefix("RRULE:").removePrefix("EXRULE:").split(';').forEach { part ->
                val eq = part.indexOf('=')
                // Parts with no '=' or with '=' first are skipped, such as the empty part after a
                // trailing ';'.
                if (eq <= 0) return@forEach
                val key = part.substring(0, eq).trim().uppercase()
                val value = part.substring(eq + 1).trim()
                when (key) {
                    "FREQ" -> rule.freq = value.uppercase()
                    "INTERVAL" -> rule.interval = value.toInt().coerceAtLeast(1)
                    "COUNT" -> rule.count = value.toInt()
                    "UNTIL" -> rule.until = value
                    "WKST" -> rule.wkst = value
                    "BYDAY" -> rule.byDay = value.split(',').filter { it.isNotBlank() }.map {
                        val code = it.trim()
                        // The last two characters are the day and the rest is the ordinal: "-1FR"
                        // gives (-1, 6), while "MO" or "+MO" gives (0, 2).
                        val ordinal = code.dropLast(2)
                        Pair(if (ordinal.isEmpty() || ordinal == "+") 0 else ordinal.toInt(), dayOf(code.takeLast(2)))
                    }
                    "BYMONTHDAY" -> rule.byMonthDay = value.split(',').filter { it.isNotBlank() }.map { it.trim().toInt() }
                    "BYMONTH" -> rule.byMonth = value.split(',').filter { it.isNotBlank() }.map { it.trim().toInt() }
                }
            }
            requireNotNull(rule.freq) { "RRULE without FREQ: $text" }
            return rule
        }
    }

    override fun toString(): String = buildString {
        append("FREQ=").append(freq)
        if (interval > 1) append(";INTERVAL=").append(interval)
        if (!wkst.isNullOrEmpty()) append(";WKST=").append(wkst)
        if (byDay.isNotEmpty()) append(";BYDAY=").append(byDay.joinToString(",") {
            (if (it.first != 0) it.first.toString() else "") + codeOf(it.second)
        })
        if (byMonthDay.isNotEmpty()) append(";BYMONTHDAY=").append(byMonthDay.joinToString(","))
        if (byMonth.isNotEmpty()) append(";BYMONTH=").append(byMonth.joinToString(","))
        // When both UNTIL and COUNT are set, only UNTIL is written.
        if (!until.isNullOrEmpty()) append(";UNTIL=").append(until)
        else if (count > 0) append(";COUNT=").append(count)
    }
}
