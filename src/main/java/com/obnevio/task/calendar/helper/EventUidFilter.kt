/*
 * Appends every cached event whose eventUid equals uid to dataList, across all buckets, after
 * ScheduleEventCacheDataHelper.checkLockState returns.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent

internal suspend fun eventUidFilter(uid : String, dataList : MutableList<ScheduleEvent> )
{
    ScheduleEventCacheDataHelper.checkLockState()

    val cache = ScheduleEventCacheDataHelper.eventCache.values
    for ( i in cache)
    {
        val result = ArrayList<ScheduleEvent>()

        for ( n in i)
        {
            if( n.eventUid == uid )
            {
                result.add( n )
            }
        }

        dataList.addAll( result )
    }
}
