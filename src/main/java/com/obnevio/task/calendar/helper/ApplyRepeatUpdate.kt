/*
 * Marks one event for saving: a saved repeating event gets curTime added as an excluded date, and
 * any other event is deactivated. Either way, the event is appended to the shared list.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent

/**
 * 重复日程添加当前日期为例外日期，否则标记为删除
 */
class ApplyRepeatUpdate(
    private val event: ScheduleEvent,
    private val curTime: Long,
    private val events: MutableList<ScheduleEvent>
) {

    operator fun invoke(): Boolean {
        if (event.isRepeatEvent && !event.isUnSavedRecurrence()) {
            RecurrenceRuleHelper.addExdateMillis(event, curTime)
        } else {
            event.isActive = false
        }
        return events.add(event)
    }
}
