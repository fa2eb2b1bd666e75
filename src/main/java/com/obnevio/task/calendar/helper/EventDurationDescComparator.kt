/*
 * Sorts Events with the longest day span first because lhs and rhs are swapped: spans of 3 and 1
 * put the 3 first.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.day.processor.Event
import java.util.Comparator

class EventDurationDescComparator<T> : Comparator<T> {
    override fun compare(lhs: T, rhs: T): Int {
        val l = rhs as Event
        val r = lhs as Event
        return compareValues(l.endDay - l.startDay, r.endDay - r.startDay)
    }
}
