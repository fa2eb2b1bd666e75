/*
 * Loads active one-off events (repeat_style 0, no rrule or recurrence id) that overlap a time
 * range. Each event is converted to the local time zone and given the current user's right. Any
 * exception stops the load and returns the events gathered so far.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent

/**
 * 获取不重复的日程
 */
suspend fun ScheduleEventDbHelper.loadUnRepeatEvent(rangeEndMillis: Long, rangeStartMillis: Long): List<ScheduleEvent> {
    val startMillis = rangeStartMillis
    val endMillis = rangeEndMillis

    val dataList = mutableListOf<ScheduleEvent>()
    runCatching {
        val database = database
        val uid = getCurrentUserId()
        val sql =
            "SELECT * FROM  ${EventTableName()} WHERE active = 0 AND repeat_style = 0 AND rrule IS NULL AND recurrence_id IS NULL"
        database.rawQuery(sql, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val event = ScheduleEvent.fromCursor(cursor) ?: continue
                ScheduleOperationHelper.instance.convertToLocalTimeZone(event)
                // The range is half-open: with start 100 and end 200, an event starting at 200 is
                // dropped, but one ending exactly at 100 is kept.
                if (event.eventStartTime >= endMillis || event.eventEndTime < startMillis) {
                    continue
                }
                event.eventRight = findAttendeeRight("${event.shareId}", "$uid")
                dataList.add(event)
            }
        }
    }
    return dataList
}
