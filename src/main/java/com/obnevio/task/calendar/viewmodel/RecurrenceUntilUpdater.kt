/*
 * Ends a recurrence rule just before baseTime by setting its until to one day earlier and clearing
 * its count. It stores the formatted rule in event.rrule and also updates clientUpdateTime.
 */
package com.obnevio.task.calendar.viewmodel

import android.text.format.DateUtils
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.recurrence.ICalTimeBuilder

/**
 * 设置重复规则的结束日期，并将规则字符串保存到事件
 */
internal object RecurrenceUntilUpdater {

    operator fun invoke(
        event: ScheduleEvent, rule: RecurrenceRule, baseTime: Long
    ) {
        event.clientUpdateTime = System.currentTimeMillis()
        // 结束时间 = baseTime 的前一天
        val isAllDayEvent = event.allDay
        val srcCalendar = ICalTimeBuilder().apply {
            setTime(baseTime - DateUtils.DAY_IN_MILLIS)
            isAllDay = isAllDayEvent
            // Only timed events are given the UTC timezone; all-day ones keep the builder's
            // default.
            if (!isAllDayEvent) {
                setTimezone("UTC")
            }
        }

        val until = srcCalendar.format2445()
        rule.until = until
        // 结束时间就不需要重复次数了
        rule.count = 0
        // 赋值到事件
        event.rrule = rule.formatRuleStr()
    }
}
