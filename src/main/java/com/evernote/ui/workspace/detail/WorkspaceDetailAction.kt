/*
 * Defines, as a sealed class, every action the workspace detail screen can receive, so a when over
 * them can be exhaustive. Singleton objects such as Back or Refresh carry no data, while data
 * classes carry the inputs an action needs, such as search text, sort order and whether to delay
 * the search, or the note type to create.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.SortOrder
import com.evernote.database.dao.WorkspaceItem
import com.evernote.ui.skittles.NoteType

sealed class WorkspaceDetailAction {
    data class CreateNotebook(val name: String?, val makeOffline: Boolean) : WorkspaceDetailAction()
    data class WorkspaceChanged(val workspaceGuid: String?) : WorkspaceDetailAction()
    data class Search(val enteredText: CharSequence, val order: SortOrder, val delaySearch: Boolean) : WorkspaceDetailAction()
    data class OpenWorkspaceItem(val item: WorkspaceItem) : WorkspaceDetailAction()
    data class SkittleIsReady(val skittleIsReady: Boolean) : WorkspaceDetailAction()
    object Dismiss : WorkspaceDetailAction()
    object Back : WorkspaceDetailAction()
    object Close : WorkspaceDetailAction()
    object Refresh : WorkspaceDetailAction()
    data class NewNoteClick(val noteType: NoteType) : WorkspaceDetailAction()
    data class MemberClick(val viewer: Pair<String, String?>?) : WorkspaceDetailAction()
}
