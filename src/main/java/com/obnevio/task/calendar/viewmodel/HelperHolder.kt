/*
 * Factory function that builds a separate ScheduleEventDbHelper on every invocation, so nothing is
 * shared between calls.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.helper.ScheduleEventDbHelper

internal object HelperHolder : () -> ScheduleEventDbHelper {
    override fun invoke(): ScheduleEventDbHelper {
        return ScheduleEventDbHelper()
    }
}
