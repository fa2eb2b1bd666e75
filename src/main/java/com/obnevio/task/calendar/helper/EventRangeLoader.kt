package com.obnevio.task.calendar.helper

import kotlin.coroutines.Continuation

private class EventRangeLoader(
    private val rangeStartMillis: Long,
    private val rangeEndMillis: Long,
    private val continuation: Continuation<Boolean>
) {
    /** Whether the cache holds events in the range (after waiting for a load or update to finish). */
    suspend fun loadEvents(): Boolean {
        ScheduleEventCacheDataHelper.checkLockState()
        // The lock state is checked before reading the cache for the range from rangeStartMillis
        // to rangeEndMillis.
        return ScheduleEventCacheDataHelper.loadEventFromCache(rangeStartMillis, rangeEndMillis).isNotEmpty()
    }
}
