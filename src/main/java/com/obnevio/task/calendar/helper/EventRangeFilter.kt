/*
 * Appends every cached event overlapping the requested window to dataList, scanning all cache
 * buckets, and returns that same list.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent

/**
 * rangeEndMillis comes before rangeStartMillis in the parameters.
 */
internal fun eventRangeFilter(dataList: MutableList<ScheduleEvent>,
                               rangeEndMillis: Long,
                               rangeStartMillis: Long): List<ScheduleEvent>
{
    val cache = ScheduleEventCacheDataHelper.eventCache.values
    for (i in cache)
    {
        val result = ArrayList<ScheduleEvent>()
        for (n in i)
        {
            // For example, with range 100 to 200, an event from 50 to 100 is kept, while one
            // starting at 200 is dropped.
            if (!(n.eventStartTime >= rangeEndMillis || n.eventEndTime < rangeStartMillis))
            {
                result.add(n)
            }
        }
        dataList.addAll(result)
    }
    return dataList
}
