/*
 * Applies a batch of events to the cache shared through ScheduleEventCacheDataHelper. The update
 * holds that helper's updateLock and also claims its loadingFlag, so it excludes other updates and
 * any work that sets the same flag. If the account is unavailable, before locking or while waiting
 * for the flag, it calls onAccountReady and returns without updating.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent
import kotlin.coroutines.Continuation
import kotlinx.coroutines.sync.withLock
import logging.Logger2

/**
 * 创建一个更新 Event 携程内容
 */
private class EventsUpdateCoroutine(
    private val continuation: Continuation<Unit>,
    private val events: List<ScheduleEvent>
) {

    /**
     * 更新日历 Event
     */
    suspend fun updateEvents() {
        val logger = Logger2.LOGGER
        // Level 3 is checked first, so the message string is built only when it will be logged.
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "ScheduleEventCacheDataHelper " + "updateEvents isUpdating ${events.size}")
        }
        // 这里本地进行任务修改操作时，需要先判断当前用户是否登录
        if (ScheduleEventCacheDataHelper.isAccountUnavailable()) {
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "ScheduleEventCacheDataHelper " + "updateEvents isUserLogout ${events.size}")
            }
            ScheduleEventCacheDataHelper.onAccountReady()
            return
        }
        // 进行锁控制
        ScheduleEventCacheDataHelper.updateLock.withLock {
            // Wait until the load state can be taken, unless the account becomes unavailable
            do {
                // Rechecked on every spin, so an account lost while waiting ends the loop instead
                // of spinning until the flag clears.
                if (ScheduleEventCacheDataHelper.isAccountUnavailable()) {
                    ScheduleEventCacheDataHelper.onAccountReady()
                    return@withLock
                }
            } while (!ScheduleEventCacheDataHelper.loadingFlag.compareAndSet(false, true))
            try {
                ScheduleEventCacheDataHelper.updateEventInternal(events)
            } finally {
                // Clearing the update flag lets other waiters take it again.
                ScheduleEventCacheDataHelper.loadingFlag.set(false)
            }
        }
    }
}
