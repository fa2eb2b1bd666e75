/*
 * A stateless focus listener that logs a label_sets event on the schedule page each time a view
 * gains focus; losing focus is ignored.
 */
package com.obnevio.task.calendar

import android.view.View
import com.evernote.client.tracker.Tracker

internal object LabelSetsFocusListener : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            Tracker.trackEvent(
                "schedule_page",
                "label_sets",
                " ",
                null
            )
        }
    }
}
