/*
 * Sorts Events by startTime from earliest to latest; ties compare as 0 and keep their input order
 * under a stable sort.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.day.processor.Event
import java.util.Comparator

class EventStartTimeSortComparator<T> : Comparator<T> {
    override fun compare(lhs: T, rhs: T): Int {
        val l = lhs as Event
        val r = rhs as Event
        return compareValues(l.startTime, r.startTime)
    }
}
