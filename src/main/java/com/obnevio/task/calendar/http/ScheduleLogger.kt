/*
 * Routes OkHttp's request log lines into Logger2 with a fixed tag prefix, only when that level is
 * enabled.
 */
package com.obnevio.task.calendar.http

import logging.Logger2 as Logger
internal object ScheduleLogger : okhttp3.logging.HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "ScheduleRetrofitClient" + message)
        }
    }
}
