/*
 * Each call of this factory object returns a new AtomicInteger starting at zero.
 */
package com.obnevio.task.calendar.helper

import java.util.concurrent.atomic.AtomicInteger

private object AtomicIntegerFactory : () -> AtomicInteger
{
    override fun invoke(): AtomicInteger {
        return AtomicInteger(0)
    }
}
