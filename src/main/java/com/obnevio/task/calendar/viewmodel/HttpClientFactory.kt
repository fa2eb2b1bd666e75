/*
 * Returns a new ScheduleApiHolderAlt3 on every call, as a no-argument factory function.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.http.ScheduleApiHolderAlt3

object HttpClientFactory : () -> ScheduleApiHolderAlt3 {
    override fun invoke(): ScheduleApiHolderAlt3 {
        return ScheduleApiHolderAlt3()
    }
}
