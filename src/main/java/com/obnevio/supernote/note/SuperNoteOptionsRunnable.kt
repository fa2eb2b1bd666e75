/*
 * Opens a SuperNoteOptionsDialog for the given id and href. Each tracking key the dialog reports
 * is sent to trackNoteEditorBlock. It returns early when the fragment has no context.
 */
package com.obnevio.supernote.note

import com.obnevio.supernote.views.SuperNoteOptionsDialog

class SuperNoteOptionsRunnable(private val fragment: SuperNoteFragment, private val id: String, private val href: String) : Runnable {
    override fun run() {
        val context = fragment.context ?: return
        val options = SuperNoteOptionsDialog(id, href, context, fragment.editorController) { s ->
            fragment.trackNoteEditorBlock(s)
        }
        options.show()
    }

}
