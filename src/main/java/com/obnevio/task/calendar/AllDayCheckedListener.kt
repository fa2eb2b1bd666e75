/*
 * Keeps the all-day label in step with the checked switch. Each change swaps the label's start
 * drawable between the checked and unchecked icons and copies the checked state onto the label.
 * The label is looked up through the activity on every call.
 */
package com.obnevio.task.calendar

import android.widget.CheckedTextView
import android.widget.CompoundButton
import com.obnevio.evertask.R

internal class AllDayCheckedListener(private val activity: EventDetailActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val drawableId = if (isChecked) R.drawable.ic_event_all_day_checked else R.drawable.ic_event_all_day_uncheck
        (activity.findViewById(R.id.tv_event_all_day_label) as CheckedTextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
            drawableId,
            0,
            0,
            0
        )
        (activity.findViewById(R.id.tv_event_all_day_label) as CheckedTextView).isChecked = isChecked
    }
}
