/*
 * Writes a recurrence rule onto an event, or clears the event's rule fields when the rule is not
 * usable. When an original event exists and the rule ends after a count, the count is first
 * reduced by the occurrences the original rrule expands to. The passed rule object itself is
 * modified.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.RecurrenceRuleHelper

/**
 * 将循环规则写入日程；按次数结束时先扣除原日程已展开的次数
 */
class RuleUpdate {

    suspend operator fun invoke(newEvent: ScheduleEvent, newRule: RecurrenceRule, event: ScheduleEvent?) {
        val currentRule: RecurrenceRule = newRule
        val originSchedule: ScheduleEvent? = event
        val ruleDetail = newEvent
        if (originSchedule != null) {
            if (currentRule.ruleAvailable() && currentRule.count > 0) {
                // 结束条件为重复次数，需要减去原日程已展开的次数
                val expandRruleTimes =
                    RecurrenceRuleHelper.expandRrule(originSchedule.rrule ?: "",
                        originSchedule.eventStartTime, originSchedule.timeZone, originSchedule.allDay)
                // Example: count 10 with 4 expanded times becomes 6, and the caller's rule keeps
                // 6.
                currentRule.count = currentRule.count - expandRruleTimes.size
            }
        }
        if (currentRule.ruleAvailable()) {
            ruleDetail.rrule = currentRule.formatRuleStr()
            ruleDetail.repeatStyle = currentRule.repeatStyle
            ruleDetail.repeatExtra = currentRule.repeatExtra
        } else {
            ruleDetail.rrule = null
            ruleDetail.repeatStyle = 0
            ruleDetail.repeatExtra = null
        }
    }
}
