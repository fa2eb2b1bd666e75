/*
 * Opens a SuperNoteEditorDialog on the fragment's editor controller and shows the keyboard block
 * when the dialog is dismissed; it does nothing if the fragment has no context.
 */
package com.obnevio.supernote.note

import com.obnevio.supernote.views.SuperNoteEditorDialog

class SuperNoteDialogRunnable(private val fragment: SuperNoteFragment) : Runnable {
    override fun run() {
        fragment.context?.let {
            val editorDialog = SuperNoteEditorDialog(it, fragment.editorController, fragment)
            editorDialog.show()
            editorDialog.setOnDismissListener {
                fragment.showKeyboardBlock()
            }
        }
    }

}
