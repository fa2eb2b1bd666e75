/*
 * Maps each observed Boolean to the activity's progress dialog: true shows it and false dismisses
 * it; null fails the cast.
 */
package com.obnevio.task.calendar

import androidx.lifecycle.Observer

private class VisibilityObserver(private val activity: EventDetailActivity) : Observer<Any?> {
    override fun onChanged(it: Any?) {
        val t = it as Boolean
        if (t) {
            activity.showProgressDialog()
        } else {
            activity.dismissProgressDialog()
        }
    }
}
