/*
 * Each call of this factory object returns a new AtomicBoolean holding false.
 */
package com.obnevio.task.calendar.helper

import java.util.concurrent.atomic.AtomicBoolean

private object AtomicBooleanFactory : () -> AtomicBoolean
{
    override fun invoke(): AtomicBoolean { return AtomicBoolean(false) }
}
