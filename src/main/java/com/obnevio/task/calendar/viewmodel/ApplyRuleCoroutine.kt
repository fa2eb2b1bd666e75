/*
 * Prepares one new event and saves it. It stamps the client update time, fills an empty title with
 * the view model's default title, and copies the rule fields only when the view model reports a
 * usable rule. The event is then sent to saveToService as a one-item list.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent

/**
 * 保存单个日程，规则可用时写入循环规则
 */
class ApplyRuleCoroutine(private val newEvent: ScheduleEvent, private val newRule: RecurrenceRule,
                         private val viewModel: EventViewModel) {

    suspend operator fun invoke(): Any? {
        val nowTime = System.currentTimeMillis()
        newEvent.clientUpdateTime = nowTime

        // 标题处理
        if (newEvent.title.isNullOrEmpty()) {
            newEvent.title = viewModel.defaultTitle
        }

        // 写入循环规则
        if (viewModel.hasRuleAvailable()) {
            newEvent.rrule = newRule.formatRuleStr()
            newEvent.repeatStyle = newRule.repeatStyle
            newEvent.repeatExtra = newRule.repeatExtra
        }

        return viewModel.saveToService(listOf(newEvent))
    }
}
