/*
 * Sends each change of the search text to the view model as a search action. The other two text
 * callbacks do nothing.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.notesoverview.SharedWithMeFragment.Companion.resetChildFragment
import com.evernote.messaging.notesoverview.SharedWithMeFragment.Companion.getViewModelOf

import android.text.Editable
import android.text.TextWatcher

class SearchTextWatcher internal constructor(private val fragment: SharedWithMeFragment) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
    }

    override fun onTextChanged(seq: CharSequence, start: Int, before: Int, count: Int) {
        val query = seq.toString()
        // When the text is empty, the filter view is left in place, but an empty search action is
        // still sent.
        if (query.isNotEmpty()) {
            // If the user entered a search query, remove the filter view
            fragment.resetChildFragment()
        }
        // The search action is sent on every change, so every keystroke queues one search.
        fragment.getViewModelOf().accept(
                SharedWithMeAction.RunSearchAction(query)
        )
    }

    override fun beforeTextChanged(seq: CharSequence?, start: Int, count: Int, after: Int) {
    }
}
