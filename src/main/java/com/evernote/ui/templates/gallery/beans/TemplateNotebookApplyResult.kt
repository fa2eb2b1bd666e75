package com.evernote.ui.templates.gallery.beans

/**
 * A template applied as a new notebook, with the first of its notes.
 */
class TemplateNotebookApplyResult(
    val firstNoteGuid: String?,
    val notebookGuid: String?,
    val notebookName: String?,
    val isFirstNoteSuperNote: Boolean
) : TemplateApplyResult()
