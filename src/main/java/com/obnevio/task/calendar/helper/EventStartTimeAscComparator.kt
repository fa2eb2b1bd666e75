/*
 * Sorts Events with the earliest startTime first; each element is cast to Event, so any other type
 * makes compare throw.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.day.processor.Event
import java.util.Comparator

class EventStartTimeAscComparator<T> : Comparator<T> {
    override fun compare(lhs: T, rhs: T): Int {
        val l = lhs as Event
        val r = rhs as Event
        return compareValues(l.startTime, r.startTime)
    }
}
