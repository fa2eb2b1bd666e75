/*
 * A coroutine exception handler that only logs. An uncaught coroutine exception is written at
 * debug level through Logger2, together with its context, and is neither rethrown nor recovered.
 */
package com.obnevio.task.calendar.helper

import logging.Logger2
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class CrashHandler2(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler
{
    override fun handleException(context: CoroutineContext, exception: Throwable)
    {
        // The prefix always names ScheduleEventCacheDataHelper, whichever coroutine failed.
        val api = "ScheduleEventCacheDataHelper "
        // The level check below skips building the message string when debug output is off.
        val logger = Logger2.instance
        // Level 3 is debug
        if (logger.isLoggable(3, null))
        {
            logger.log(3, null, null, api + "crashHandler $context - $exception")
        }
    }
}
