/*
 * Refreshes the activity's event views with each observed ScheduleEvent; the non-null cast fails
 * on null.
 */
package com.obnevio.task.calendar

import androidx.lifecycle.Observer
import com.obnevio.task.calendar.common.ScheduleEvent

private class ScheduleEventObserver(private val activity: EventDetailActivity) : Observer<Any?> {
    override fun onChanged(it: Any?) {
        val t = it as ScheduleEvent
        activity.updateEventViews(t)
    }
}
