/*
 * Makes the header's mode-switch and today labels visible; requireView throws if the fragment has
 * no view when this runs.
 */
package com.obnevio.task.calendar

import android.widget.TextView
import androidx.core.view.isVisible
import com.obnevio.evertask.R

internal class ShowHeaderSwitchesAction(private val fragment: CalendarFragment) : () -> Unit {
    override fun invoke() {
        fragment.requireView().findViewById<TextView>(R.id.header_switch_model).isVisible = true
        fragment.requireView().findViewById<TextView>(R.id.header_switch_today).isVisible = true
    }
}
