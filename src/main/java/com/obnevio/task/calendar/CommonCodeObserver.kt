/*
 * Forwards each observed value, cast to a nullable CommonCode, to the detail activity's error
 * handler.
 */
package com.obnevio.task.calendar

import androidx.lifecycle.Observer
import com.obnevio.task.calendar.common.CommonCode

private class CommonCodeObserver(private val activity: EventDetailActivity) : Observer<Any?> {
    override fun onChanged(it: Any?) {
        val t = it as CommonCode?
        activity.handleErrorCode(t)
    }
}
