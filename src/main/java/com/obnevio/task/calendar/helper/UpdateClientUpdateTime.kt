/*
 * Sets client_update_time and marks the row dirty for a share id, unless the stored time is newer.
 * It returns the number of rows updated: with a stored 500 and a new 400, that is 0.
 */
package com.obnevio.task.calendar.helper

import android.content.ContentValues

/**
 * 更新日程最后修改时间
 */
suspend fun ScheduleEventDbHelper.UpdateClientUpdateTime(shareId: String, clientUpdateTime: Long): Int {
    val whereArgs: Array<String> = arrayOf(shareId, clientUpdateTime.toString())

    val values = ContentValues().apply {
        put("client_update_time", clientUpdateTime)
        put("dirty", 1)
    }
    return database.update(
        EventTableName(),
        values,
        "share_id = ? AND client_update_time <= ?",
        whereArgs
    )
}
