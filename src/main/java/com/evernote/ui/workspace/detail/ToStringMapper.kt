/*
 * Turns each text-change event into its text as a String, via toString on the event's
 * CharSequence.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Function
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent as TextChangeEvent

internal object ToStringMapper : Function<TextChangeEvent, String> {
    override fun apply(t: TextChangeEvent): String = t.text().toString()
}
