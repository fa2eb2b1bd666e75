/*
 * Each call returns a new CrashHandler2 keyed by CoroutineExceptionHandler, so a coroutine context
 * treats it as its exception handler.
 */
package com.obnevio.task.calendar.helper

import kotlinx.coroutines.CoroutineExceptionHandler

private object ExceptionHandlerFactory : () -> CoroutineExceptionHandler
{
    override fun invoke(): CoroutineExceptionHandler
    {
        return CrashHandler2(CoroutineExceptionHandler)
    }
}
