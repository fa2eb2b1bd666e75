package com.evernote.ui.workspace.detail

import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.functions.Function

/**
 * The first state of a workspace's page: its row, no search result yet, and the new-note button
 * locked when the space's backing notebook allows no new notes.
 */
object WorkspaceStateMapper : Function<WorkspaceDataObject, WorkspaceDetailState> {
    override fun apply(workspace: WorkspaceDataObject): WorkspaceDetailState = WorkspaceDetailState(
            workspaceDataObject = workspace,
            searchResult = WorkspaceDetailState.SearchResult.EMPTY,
            skittleState = WorkspaceDetailState.SkittleState(
                    skittleIsReady = false,
                    skittleIsLocked = workspace.notebookRestrictions.isNoCreateNotes))
}
