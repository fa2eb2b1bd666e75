/*
 * Active events are upserted into the database and inactive ones deleted by guid, returning the
 * helper's numeric result.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent

suspend fun EventCountCoroutine(event: ScheduleEvent, dbHelper: ScheduleEventDbHelper): Number {
    return if (event.isActive) {
        dbHelper.updateOrInsertEvent(event)
    } else {
        dbHelper.deleteEvent(event.guid)
    }
}
