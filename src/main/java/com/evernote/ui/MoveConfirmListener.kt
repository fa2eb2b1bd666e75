/*
 * Positive-button handler for the move warning dialog. It passes every value stored in
 * MoveNoteCallback to the fragment's moveNotes, so confirming runs the same move that the callback
 * runs directly when no warning is needed.
 */
package com.evernote.ui

import android.content.DialogInterface

internal class MoveConfirmListener(private val callback: MoveNoteCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback.owner.moveNotes(
            callback.sourceAccount,
            callback.targetAccount,
            callback.notes,
            callback.isDefaultNotebook,
            callback.sourceNotebookGuid,
            callback.targetNotebookGuid,
            callback.isLinkedNotebook,
            callback.targetNotebookName
        )
    }
}
