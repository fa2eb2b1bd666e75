package com.obnevio.task.calendar

import android.text.Editable
import android.text.TextWatcher

/**
 * Keeps the edited event's title in step with the title field.
 */
class TitleTextWatcher(private val activity: EventDetailActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // A null Editable is stored as an empty title; saving gives empty titles the default one.
        activity.eventViewModelOf.setEventTitle(s?.toString() ?: "")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
