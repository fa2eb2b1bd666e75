/*
 * Runs ApplyRepeatUpdate for one event on the IO dispatcher. Returns a new list holding that
 * event, either with curTime excluded or deactivated.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RepeatSeriesCollector {

    suspend operator fun invoke(
        event: ScheduleEvent,
        curTime: Long
    ): MutableList<ScheduleEvent> {
        val result = mutableListOf<ScheduleEvent>()
        withContext(Dispatchers.IO) {
            ApplyRepeatUpdate(event, curTime, result).invoke()
        }
        return result
    }
}
