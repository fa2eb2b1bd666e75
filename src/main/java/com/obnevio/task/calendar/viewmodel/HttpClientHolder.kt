package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.http.ScheduleApiHolder

/**
 * Each call returns a new ScheduleApiHolder instance.
 */
internal object HttpClientHolder : () -> ScheduleApiHolder {
    override fun invoke(): ScheduleApiHolder {
        return ScheduleApiHolder()
    }
}
