/*
 * Passes each observed share state to the activity to redraw its sharing views; null emissions
 * throw on the cast.
 */
package com.obnevio.task.calendar

import androidx.lifecycle.Observer
import com.obnevio.task.calendar.common.ScheduleShareState

private class ScheduleShareStateObserver(private val activity: EventDetailActivity) : Observer<Any?> {
    override fun onChanged(it: Any?) {
        val t = it as ScheduleShareState
        activity.updateShareStateViews(t)
    }
}
