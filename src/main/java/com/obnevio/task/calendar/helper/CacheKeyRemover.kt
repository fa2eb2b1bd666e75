package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent
import java.util.regex.Pattern

/**
 * Removes the cache entry keyed by the prefix of the event uid.
 */
private object CacheKeyRemover : (ScheduleEvent) -> Unit {
    override fun invoke(event: ScheduleEvent) {
        // The key is the uid up to the first '_', 'R', '|' or '@', so "abc_1" gives "abc". A null
        // or empty uid gives "".
        val key = event.eventUid
            ?.takeIf { it.isNotEmpty() }
            ?.run { runCatching { Pattern.compile("[_R|@]").split(this)[0] }.getOrDefault("") }
            .orEmpty()
        // An empty key is still passed to remove.
        ScheduleEventCacheDataHelper.eventCache.remove(key)
    }
}
