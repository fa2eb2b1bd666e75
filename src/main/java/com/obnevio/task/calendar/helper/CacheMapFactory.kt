/*
 * Each invocation returns a new, empty ConcurrentHashMap from string keys to lists of
 * ScheduleEvent, so coroutines can read and write it concurrently.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent
import java.util.concurrent.ConcurrentHashMap

private object CacheMapFactory : () -> ConcurrentHashMap<String, List<ScheduleEvent>>
{
    override fun invoke(): ConcurrentHashMap<String, List<ScheduleEvent>>
    {
        return ConcurrentHashMap()
    }
}
