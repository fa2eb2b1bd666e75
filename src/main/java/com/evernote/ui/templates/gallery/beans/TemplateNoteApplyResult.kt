package com.evernote.ui.templates.gallery.beans

/**
 * A template applied as one new note, in a space or not, possibly a super note.
 */
class TemplateNoteApplyResult(
    val noteGuid: String?,
    val isSpaceNote: Boolean,
    val isSuperNote: Boolean
) : TemplateApplyResult()
