/*
 * Wraps each incoming string in a new-note workspace command carrying the note type fixed at
 * construction.
 */
package com.evernote.ui.workspace.detail

import com.evernote.ui.skittles.NoteType
import io.reactivex.functions.Function

private class SkittlesQueryMapper(private val skittles: NoteType) : Function<Any, Any> {

    override fun apply(t: Any): Any = WorkspaceDetailState.WorkspaceCommand.NewNoteItem(t as String, skittles)

}
