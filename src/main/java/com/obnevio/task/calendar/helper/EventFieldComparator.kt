/*
 * Sorts Events in ascending order of getStartMinuteForDay(field), using the field given at
 * construction, so the order depends on what the caller passes.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.day.processor.Event
import java.util.Comparator

class EventFieldComparator<T>(private val map: Map<Long, MutableList<*>>, private val field: Int) :
    Comparator<T> {
    override fun compare(lhs: T, rhs: T): Int {
        val l = lhs as Event
        val r = rhs as Event
        return compareValues(l.getStartMinuteForDay(field), r.getStartMinuteForDay(field))
    }
}
