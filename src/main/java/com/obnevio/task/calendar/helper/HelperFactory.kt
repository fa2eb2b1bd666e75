/*
 * Each invocation constructs and returns a new ScheduleEventDbHelper.
 */
package com.obnevio.task.calendar.helper

private object HelperFactory : () -> ScheduleEventDbHelper
{
    override fun invoke(): ScheduleEventDbHelper { return ScheduleEventDbHelper() }
}
