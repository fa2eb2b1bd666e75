package com.obnevio.task.calendar.helper

import logging.Logger2

// Logging of the calendar helpers: the message is built only when its level is enabled.

/** Debug-level (3) message prefixed with [tag]. */
inline fun scheduleLogD(tag: String, message: () -> String) {
    if (Logger2.isLoggable(3, null)) {
        Logger2.log(3, null, null, tag + message())
    }
}

/** Error-level (6) message prefixed with [tag]. */
inline fun scheduleLogE(tag: String, message: () -> String) {
    if (Logger2.isLoggable(6, null)) {
        Logger2.log(6, null, null, tag + message())
    }
}
