/*
 * Deletes event rows with active = 1 and returns the deleted count, or 0 on failure.
 */
package com.obnevio.task.calendar.helper

/**
 * 删除所有已删除的日程
 */
suspend fun ScheduleEventDbHelper.deleteUnusedEvent(): Int {
    return runCatching {
        database.delete(EventTableName(), "active = ? ", arrayOf("1"))
    }.getOrElse {
        0
    }
}
