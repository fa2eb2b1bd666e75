/*
 * Sorts Event items newest first by swapping the arguments to compareValues on createTimeMillis;
 * any non-Event item throws ClassCastException.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.day.processor.Event
import java.util.Comparator

class EventCreateTimeDescComparator<T> : Comparator<T> {
    override fun compare(l: T, r: T): Int {
        l as Event
        r as Event
        return compareValues(r.createTimeMillis, l.createTimeMillis)
    }
}
