/*
 * Negative-button handler for the move warning dialog built by MoveNoteCallback; it ends
 * multi-select mode without moving any notes.
 */
package com.evernote.ui

import android.content.DialogInterface

internal class MoveCancelListener(private val callback: MoveNoteCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback.owner.endMultiSelectNoteActionMode(true)
    }
}
