package com.evernote.ui

import android.text.Editable
import com.evernote.ui.widget.SimpleTextWatcher

/**
 * Replaces the first line break in the edited text with [replacement].
 */
class ReplaceNewlineWatcher
/**
 * Only the first newline per change is replaced; a later edit event handles the next one.
 */
constructor(private val replacement: CharSequence = " ") : SimpleTextWatcher() {

    override fun afterTextChanged(editable: Editable) {
        val idx = editable.indexOf('\n')
        if (idx >= 0) {
            editable.replace(idx, idx + 1, replacement)
        }
    }
}
