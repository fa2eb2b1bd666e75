/*
 * Appends every active event with a non-zero reminder_type to the caller's list, converted to
 * local time. Rows that fromCursor cannot map are skipped, and exceptions reach the caller.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent

/**
 * 查询提醒中的事件
 */
suspend fun ScheduleEventDbHelper.LoadRemindedEvents(dataList: MutableList<ScheduleEvent>) {
    val sql = "SELECT * FROM  ${EventTableName()} WHERE active = 0 AND reminder_type != 0"
    database.rawQuery(sql, null)?.use { cursor ->
        while (cursor.moveToNext()) {
            val event = ScheduleEvent.fromCursor(cursor) ?: continue
            ScheduleOperationHelper.instance.convertToLocalTimeZone(event)
            dataList.add(event)
        }
    }
}
