/*
 * Supplies a new, unlocked Mutex on each call.
 */
package com.obnevio.task.calendar.helper

import kotlinx.coroutines.sync.Mutex

private object MutexFactory2 : () -> Mutex {
    override fun invoke() = Mutex()
}
