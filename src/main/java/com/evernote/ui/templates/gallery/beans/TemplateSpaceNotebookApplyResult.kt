package com.evernote.ui.templates.gallery.beans

/**
 * A template applied as a notebook inside a space, with the first of its notes.
 */
class TemplateSpaceNotebookApplyResult(
    val firstNoteGuid: String?,
    val spaceName: String?,
    val isFirstNoteSuperNote: Boolean
) : TemplateApplyResult()
