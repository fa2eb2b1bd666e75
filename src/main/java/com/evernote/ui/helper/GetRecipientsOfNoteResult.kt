/*
 * Holds a note's recipients: resolved ones keyed by Int user id, unresolved ones by Long.
 */
package com.evernote.ui.helper

data class GetRecipientsOfNoteResult(
    val recipientsResolvedByUserId: Map<Int, NoteListCursor.NotebookRecipient>,
    val unresolvedRecipients: Map<Long, NoteListCursor.NotebookRecipient>
)
