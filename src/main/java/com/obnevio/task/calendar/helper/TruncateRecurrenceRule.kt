/*
 * Ends a recurrence rule one day before curTime by setting UNTIL and zeroing count. It then writes
 * the rule string back and stamps clientUpdateTime.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.recurrence.ICalTimeBuilder

/**
 * 对重复日程进行截取操作
 */
class TruncateRecurrenceRule {

    operator fun invoke(event: ScheduleEvent, rrule: RecurrenceRule, curTime: Long) {
        event.clientUpdateTime = System.currentTimeMillis()
        val isAllDay = event.allDay
        val endDate = ICalTimeBuilder().apply {
            // For example, a curTime at noon gives an UNTIL of noon the previous day.
            setTime(curTime - java.util.concurrent.TimeUnit.DAYS.toMillis(1))
            this.isAllDay = isAllDay
            if (!isAllDay) {
                setTimezone("UTC")
                switchTimezone("UTC")
            }
        }.format2445()
        rrule.until = endDate
        rrule.count = 0
        event.rrule = rrule.formatRuleStr()
    }
}
