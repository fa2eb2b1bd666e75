/*
 * Saves an edit to one occurrence of a recurring event. When the view model reports a single
 * event, the edited event is only timestamped. Otherwise it becomes a new record with its own guid
 * and times. The old series gets the occurrence's start time added to its exdate and, if
 * available, the current rule, and is saved in the same list ahead of it. In both cases the new
 * event takes oldEvent's eventUid, has all recurrence fields cleared and syncTime reset, and goes
 * to saveToService.
 */
package com.obnevio.task.calendar.viewmodel

import com.evernote.Evernote
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.RecurrenceRuleHelper
import com.obnevio.task.calendar.helper.recurrence.ICalTimeBuilder
import logging.Logger2
import java.util.TimeZone

/**
 * 更新重复日程中的当前这一次
 */
class UpdateEventCoroutine(private val newEvent: ScheduleEvent, private val oldEvent: ScheduleEvent,
                           private val viewModel: EventViewModel) {

    suspend operator fun invoke(): Any? {
        val eventInfo = mutableListOf<ScheduleEvent>()
        // 标题处理
        if (newEvent.title.isNullOrEmpty()) {
            newEvent.title = viewModel.defaultTitle
        }

        // 单次日程直接更新，否则从原重复日程中拆分出当前这一次
        if (viewModel.isSingleRepeatEvent2()) {
            newEvent.clientUpdateTime = System.currentTimeMillis()
            val logger = Logger2.instance
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "EventViewModel updateEventOfCurrent single " +
                        "recurrenceId=${newEvent.recurrenceId}")
            }
        } else {
            val nowTime = System.currentTimeMillis()
            // A fresh guid gives the split occurrence an identity separate from oldEvent.
            newEvent.guid = Evernote.generateGuid()
            newEvent.createTime = nowTime
            newEvent.clientUpdateTime = nowTime

            // Adds viewModel.startTime to oldEvent's exdate, which is logged below.
            RecurrenceRuleHelper.addExdateMillis(oldEvent, viewModel.startTime)
            // newEvent copies this eventUid afterwards, so both records share it even when the
            // series had none.
            if (oldEvent.eventUid.isNullOrEmpty()) {
                // 没有 eventUid 时用 guid 作为关联
                oldEvent.eventUid = oldEvent.guid
            }

            // 修改重复规则
            val currentRule = viewModel.curRuleValue
            if (currentRule != null && currentRule.ruleAvailable()) {
                oldEvent.rrule = currentRule.formatRuleStr()
                oldEvent.repeatStyle = currentRule.repeatStyle
                oldEvent.repeatExtra = currentRule.repeatExtra
            }
            val logger = Logger2.instance
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "EventViewModel updateEventOfCurrent exdate = ${oldEvent.exdate}")
            }
            eventInfo.add(oldEvent)
        }

        newEvent.eventUid = oldEvent.eventUid
        if (!viewModel.isSingleRepeatEvent2()) {
            // 用开始时间生成 recurrenceId
            newEvent.recurrenceId = viewModel.startTime.runCatching {
                val def = TimeZone.getDefault()
                val defZone = def.id
                val time = ICalTimeBuilder(if (oldEvent.allDay) defZone else oldEvent.timeZone ?: defZone).apply {
                    setTime(this@runCatching)
                    isAllDay = oldEvent.allDay
                }.format2445()
                if (oldEvent.allDay) {
                    "VALUE=DATE:$time"
                } else "TZID=${oldEvent.timeZone ?: defZone}:$time"
            }.getOrNull() ?: ""
        }
        // The occurrence is saved as a standalone event, so every rule field is cleared and
        // syncTime is set to 0.
        newEvent.rrule = null
        newEvent.exdate = null
        newEvent.rdate = null
        newEvent.exrule = null
        newEvent.repeatExtra = null
        newEvent.repeatStyle = 0
        newEvent.syncTime = 0
        eventInfo.add(newEvent)

        return viewModel.saveToService(eventInfo)
    }
}
