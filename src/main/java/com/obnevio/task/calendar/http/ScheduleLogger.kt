package com.obnevio.task.calendar.http

import logging.Logger2 as Logger
internal object ScheduleLogger : httplog.HttpLogInterceptor.Logger {

    override fun log(msg: String) {
        // Level 3 is checked before the message is built, so the concatenation is skipped when
        // logging is off.
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "ScheduleRetrofitClient" + msg)
        }
    }
}
