/*
 * Loads the events that findEventByUidLike matches for eventUid and sets isActive to false on each
 * one before returning them.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent

class LoadEventsByUid {
    suspend operator fun invoke(eventUid: String?): List<ScheduleEvent> {
        return ScheduleOperationHelper.accessRepository(ScheduleOperationHelper.instance)
            .findEventByUidLike(uid = eventUid)
            .map {
                it.isActive = false
                it
            }
    }
}
