/*
 * Each call builds a new CoroutineScope on the Default dispatcher. Its SupervisorJob stops one
 * failing child from cancelling its siblings or the scope.
 */
package com.obnevio.task.calendar.helper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob


private object CoroutineScopeFactory : () -> CoroutineScope
{
    override fun invoke(): CoroutineScope
    {
        return CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }
}
