package com.obnevio.task.calendar

import android.widget.TextView
import androidx.core.view.isVisible
import com.obnevio.evertask.R

/**
 * Makes the model and today header switches visible; it never hides them.
 */
private class ShowHeaderSwitchesAction(private val fragment: CalendarFragment) : () -> Unit {
    override fun invoke() {
        (fragment.findViewCached(R.id.header_switch_model) as TextView).isVisible = true
        (fragment.findViewCached(R.id.header_switch_today) as TextView).isVisible = true
    }
}
