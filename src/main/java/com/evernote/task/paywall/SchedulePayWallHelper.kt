/*
 * Holds a ScheduleEventDbHelper that is built lazily on the first getHelper call and reused by
 * that instance afterwards.
 */
package com.evernote.task.paywall

import com.obnevio.task.calendar.helper.ScheduleEventDbHelper

class SchedulePayWallHelper {

    private val helperLazy = lazy { ScheduleEventDbHelper() }

    companion object {
        internal fun getHelper(helper: SchedulePayWallHelper): ScheduleEventDbHelper {
            return helper.helperLazy.value
        }
    }

}
