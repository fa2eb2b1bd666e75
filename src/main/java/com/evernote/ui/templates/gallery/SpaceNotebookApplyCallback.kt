/*
 * Reports a successful space notebook apply to the resolver's callback, wrapping the note guid,
 * the spaceName given at construction and the linked flag, with no error message.
 */
package com.evernote.ui.templates.gallery

import com.evernote.ui.templates.gallery.beans.TemplateSpaceNotebookApplyResult

class SpaceNotebookApplyCallback(
    private val parent: TemplateApplier.NotebookNameResolver,
    private val spaceName: String
) :
    NoteTemplateApplier.ApplyCallback {

    override fun onApplyFinished(noteGuid: String?, linked: Boolean) {
        parent.callback.onResult(true, null, TemplateSpaceNotebookApplyResult(noteGuid, spaceName, linked))
    }
}
