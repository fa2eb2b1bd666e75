/*
 * Supplies the event's reminder time formatted as text, or an empty string when formatTime returns
 * null.
 */
package com.obnevio.task.calendar

import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.day.processor.formatTime

class ReminderTextLambda(private val event: ScheduleEvent) : () -> String {
    override fun invoke(): String {
        return formatTime(event.reminderTime) ?: ""
    }
}
