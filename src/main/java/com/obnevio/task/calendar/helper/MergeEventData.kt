/*
 * Within one transaction, replaces all stored events for a share id with the given list. The one
 * exception is a pull where the stored update time is newer, which leaves local data untouched.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent
import logging.Logger2
// 合并日程数据，拉取时若本地更新时间较新则保留本地
suspend fun ScheduleEventDbHelper.mergeEventData(events: List<ScheduleEvent>, shareId: String, pull: Boolean) {
    beginTransaction()
    try {
    // 优先使用 client_update_time -> event.syncTime -> 0，仅以第一条数据的更新时间判断
    val newUpdateTime = events.map { if (it.clientUpdateTime > 0) it.clientUpdateTime else it.syncTime }.firstOrNull() ?: 0L
    val localUpdateTime = getLocalUpdateTimeByShareId(shareId)
    val logger = Logger2.instance
    if (logger.isLoggable(3, null)) {
        logger.log(3, null, null, "ScheduleEventDbHelper mergeEventData $pull - $localUpdateTime - $newUpdateTime")
    }
    // Equal times do not count as newer, so the incoming data overwrites local.
    if (localUpdateTime > newUpdateTime && pull) {
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "ScheduleEventDbHelper mergeEventData 保留本地")
        }
    } else {
        deleteEventByShareId(shareId, false)
        events.forEach {
            // Inactive events are not reinserted, so the delete above removes them.
            if (it.isActive) {
                it.clientUpdateTime = newUpdateTime
                if (it.syncTime <= 0) {
                    it.syncTime = newUpdateTime
                }
                it.dirty = false
                insertEvent(it)
            }
        }
    }
    commitTransaction()
    } finally {
        endTransaction()
    }
}
