package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent

// Matches events without a recurrence rule of their own that carry a recurrence id
object RecurrenceOverrideFilter : (ScheduleEvent) -> Boolean {
    override fun invoke(event: ScheduleEvent): Boolean {
        return event.rrule.isNullOrEmpty() && !event.recurrenceId.isNullOrEmpty()
    }
}
