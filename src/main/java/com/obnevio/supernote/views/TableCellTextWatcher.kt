/*
 * Sends a table column's header name to the rich text editor on every text change in the dialog's
 * edit field.
 */
package com.obnevio.supernote.views

import android.text.Editable
import android.text.TextWatcher

class TableCellTextWatcher internal constructor(private val dialog: SmartTableFormatDialog) : TextWatcher {

    /**
     * The full current text is sent each time, with the position and column resolved when the
     * dialog opened.
     */
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        dialog.dispatcher?.richTextActions?.smartTableHeaderName(
            dialog.resolvedEvent.pos,
            dialog.resolvedEvent.column,
            p0.toString()
        )
    }

    override fun afterTextChanged(p0: Editable?) {
        //nop
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        //nop
    }
}
