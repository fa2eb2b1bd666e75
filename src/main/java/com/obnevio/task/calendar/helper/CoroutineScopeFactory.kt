package com.obnevio.task.calendar.helper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import scope.CoroutineScopes

/**
 * SupervisorJob keeps one failed child from cancelling its siblings; work runs on the Default
 * dispatcher.
 */
private object CoroutineScopeFactory : () -> CoroutineScope
{
    override fun invoke(): CoroutineScope
    {
        return CoroutineScopes.create(SupervisorJob() + Dispatchers.Default)
    }
}
