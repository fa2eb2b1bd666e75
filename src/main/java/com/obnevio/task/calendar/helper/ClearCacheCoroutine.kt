/*
 * Forwards straight to ScheduleEventCacheDataHelper.clearCache and does no other work.
 */
package com.obnevio.task.calendar.helper

internal fun clearCacheCoroutine()
{
    ScheduleEventCacheDataHelper.clearCache()
}
