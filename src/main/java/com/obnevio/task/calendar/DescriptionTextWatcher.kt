/*
 * Copies the description field into the event view model after each edit and switches the
 * description icon between its unset and set images; only afterTextChanged does any work.
 */
package com.obnevio.task.calendar

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import com.obnevio.evertask.R

class DescriptionTextWatcher(private val activity: EventDetailActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // A null Editable is stored as an empty string, so the view model never receives null from
        // here.
        activity.eventViewModelOf.setEventDescription(s?.toString() ?: "")
        val isEmpty = s == null || s.isEmpty()
        (activity.findViewById(R.id.iv_schedule_description) as ImageView).setImageResource(if (isEmpty) R.drawable.ic_event_description_unset else R.drawable.ic_event_description_setted)
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
