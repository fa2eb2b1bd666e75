/*
 * Collects the changes needed to remove an event from curTime onward. A saved event is deactivated
 * when it starts exactly at curTime; otherwise its rule is truncated. An unsaved recurrence
 * instance is deactivated, and the same choice is applied to its master event. Matching events
 * that start later are then deactivated and appended.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent

/**
 * 删除此日及之后：截取重复规则，并删除开始时间晚于当前时间的同系列日程
 */
class RecurrenceEventCollector {

    suspend operator fun invoke(
        event: ScheduleEvent,
        curTime: Long
    ): List<ScheduleEvent> {
        val changes = mutableListOf<ScheduleEvent>()
        if (!event.isUnSavedRecurrence()) {
            if (event.eventStartTime == curTime) {
                event.isActive = false
                changes.add(event)
            } else {
                TruncateRecurrenceRule().invoke(event, RecurrenceRule.parse(event.rrule, event.repeatExtra, event.repeatStyle), curTime)
                changes.add(event)
            }
        } else {
            event.isActive = false
            changes.add(event)
            // If no master event exists, an empty list is returned, dropping the deactivated
            // instance added above.
            var repeatEvent =
                ScheduleOperationHelper.accessRepository(ScheduleOperationHelper.instance)
                    .findRepeatEventByUid(event.eventUid)
                    ?: return emptyList()
            val inProgressTime = RecurrenceRuleHelper.parseTimeMillis(event.recurrenceId)
            // The instance's recurrenceId is compared with the master's start, not with curTime.
            if (inProgressTime == repeatEvent.eventStartTime) {
                // 删除第一次（连同rrule一起删除）
                repeatEvent.isActive = false
                changes.add(repeatEvent)
            } else {
                TruncateRecurrenceRule().invoke(repeatEvent, RecurrenceRule.parse(repeatEvent.rrule, repeatEvent.repeatExtra, repeatEvent.repeatStyle), curTime)
                changes.add(repeatEvent)
            }
        }
        changes.apply {
            addAll(
                ScheduleOperationHelper.accessRepository(ScheduleOperationHelper.instance)
                    .findEventByUidLike(event.eventUid)
                    .filter {
                        // Strictly later, so an event starting exactly at curTime is left out.
                        it.eventStartTime > curTime
                    }
                    .map {
                        it.isActive = false
                        it
                    }
            )
        }
        return changes
    }

}
