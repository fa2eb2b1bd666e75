/*
 * Each call returns a new kotlinx Mutex that starts unlocked.
 */
package com.obnevio.task.calendar.helper

import kotlinx.coroutines.sync.Mutex

private object MutexFactory : () -> Mutex
{
    override fun invoke(): Mutex
    {
        return Mutex( false )
    }
}
