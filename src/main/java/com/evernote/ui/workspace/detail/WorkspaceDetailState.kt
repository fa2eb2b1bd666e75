/*
 * Holds the workspace detail screen state as immutable data classes: the workspace data, the
 * current search result, a pending command, skittle readiness and lock flags, and member avatars.
 * Changes are made by copying the state. The command defaults to NoOp and members to an empty
 * list. Each command is a sealed subtype, and OpenItem checks its own arguments.
 */
package com.evernote.ui.workspace.detail

import android.content.Intent
import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.database.dao.WorkspaceItem
import com.evernote.ui.avatar.Avatar
import com.evernote.ui.skittles.NoteType

data class WorkspaceDetailState(
    val workspaceDataObject: WorkspaceDataObject,
    val searchResult: SearchResult,
    val command: WorkspaceCommand = WorkspaceCommand.NoOp,
    val skittleState: SkittleState,
    val members: List<Avatar> = listOf()
) {

    data class SearchResult(
        val inProgress: Boolean,
        val notebooks: List<NotebookWorkspaceItem>,
        val notes: List<NoteWorkspaceItem>,
        val error: String?
    ) {
        // Notebooks first, then notes
        val items: List<WorkspaceItem> = ArrayList<WorkspaceItem>().apply {
            // Built once when the result is constructed; for example, 2 notebooks and 3 notes give
            // 5 items, with the notebooks at indexes 0 and 1.
            addAll(notebooks)
            addAll(notes)
        }

        companion object {
            /**
             * EMPTY is marked as in progress, with no items and no error.
             */
            val EMPTY = SearchResult(inProgress = true, notebooks = listOf(), notes = listOf(), error = null)
        }
    }

    sealed class WorkspaceCommand {
        object Dismissed : WorkspaceCommand()
        object NoOp : WorkspaceCommand()
        data class OpenMemberList(val intent: Intent?) : WorkspaceCommand()
        data class OpenItem(val intent: Intent?, val error: Throwable?) : WorkspaceCommand() {
            /**
             * OpenItem(intent, null) and OpenItem(null, error) pass, while OpenItem(null, null)
             * and OpenItem(intent, error) throw.
             */
            init {
                // Exactly one of intent and error must be set
                if (intent == null && error == null || intent != null && error != null) {
                    throw IllegalArgumentException("Only one value should be non-null")
                }
            }
        }

        data class CreateNotebook(val workspace: String?) : WorkspaceCommand()
        data class CreateSpaceNativeLink(val url: String?) : WorkspaceCommand()
        data class CreateSpaceWebLink(val url: String?) : WorkspaceCommand()
        data class NewNoteItem(val notebookGuid: String?, val noteType: NoteType) : WorkspaceCommand()
        data class CloseWorkspace(val reason: String?) : WorkspaceCommand()
    }

    data class SkittleState(
        val skittleIsReady: Boolean,
        val skittleIsLocked: Boolean
    )
}
