package com.obnevio.task.calendar.helper

import kotlin.coroutines.Continuation

private class EventRangeLoader(
    private val rangeStartMillis: Long,
    private val rangeEndMillis: Long,
    private val continuation: Continuation<Boolean>
) {
    suspend fun loadEvents(): Boolean {
        checkLockState()
        // The lock state is checked before reading the cache for the range from rangeStartMillis
        // to rangeEndMillis.
        return loadEventFromCache(rangeStartMillis, rangeEndMillis)
    }
}
