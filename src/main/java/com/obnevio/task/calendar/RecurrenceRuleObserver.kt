/*
 * Passes each observed recurrence rule to the activity's repeat-rule view; a null or differently
 * typed value throws on the cast.
 */
package com.obnevio.task.calendar

import androidx.lifecycle.Observer
import com.obnevio.task.calendar.common.RecurrenceRule

private class RecurrenceRuleObserver(private val activity: EventDetailActivity) : Observer<Any?> {
    override fun onChanged(it: Any?) {
        val t = it as RecurrenceRule
        activity.updateRepeatRuleView(t)
    }
}
