package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent

/**
 * 重复规则的校验和应用
 */
internal object EventRuleApplier {

    /**
     * Writes the rule's formatted string, repeatStyle and repeatExtra onto the event, or clears
     * rrule and repeatExtra and sets repeatStyle to 0 when the rule is null or ruleAvailable() is
     * false.
     */
    operator fun invoke(event: ScheduleEvent, rule: RecurrenceRule?) {
        if (rule == null || !rule.ruleAvailable()) {
            //无重复规则
            event.rrule = null
            event.repeatStyle = 0
            event.repeatExtra = null
        } else {
            event.rrule = rule.formatRuleStr()
            event.repeatStyle = rule.repeatStyle
            event.repeatExtra = rule.repeatExtra
        }
    }
}
