/*
 * Returns a new ScheduleEventDbHelper on every call, as a no-argument factory function.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.helper.ScheduleEventDbHelper

object ScheduleHelperFactory : () -> ScheduleEventDbHelper {
    override fun invoke(): ScheduleEventDbHelper {
        return ScheduleEventDbHelper()
    }
}
