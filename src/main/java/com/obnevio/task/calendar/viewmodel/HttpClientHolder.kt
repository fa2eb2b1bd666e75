package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.http.ScheduleHttpClient

/**
 * Each call returns a new ScheduleHttpClient instance.
 */
internal object HttpClientHolder : () -> ScheduleHttpClient {
    override fun invoke(): ScheduleHttpClient {
        return ScheduleHttpClient()
    }
}
