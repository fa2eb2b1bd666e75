/*
 * Supplies the reminder row title: the event's reminder time as formatted by formatTime, or the
 * default reminder title string when that yields null.
 */
package com.obnevio.task.calendar

import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.day.processor.formatTime

internal class ReminderTitleProvider(
    private val activity: EventDetailActivity,
    private val event: ScheduleEvent
) : () -> String {
    override fun invoke(): String {
        return formatTime(event.reminderTime) ?: activity.getString(R.string.schedule_remind_time_title)
    }
}
