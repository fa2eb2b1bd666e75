/*
 * Deletes attendee rows whose share id matches no event with active = 0, returning 1 on success
 * and 0 if the statement throws.
 */
package com.obnevio.task.calendar.helper

/**
 * 删除所有没有挂载日程的参与人
 */
suspend fun ScheduleEventDbHelper.deleteUnusedAttendees(): Int {
    val success = runCatching {
        val sql =
            "DELETE FROM event_relation_attendee_table WHERE event_share_id NOT IN " +
                "( SELECT share_id FROM ${EventTableName()} WHERE active = 0 )"
        database.execSQL(sql)
    }.isSuccess
    return if (success) 1 else 0
}
