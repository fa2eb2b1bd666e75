package com.evernote.database.dao

import android.content.Intent
import app.auth.NotebookRestrictions
import com.evernote.android.room.entity.Workspace
import com.evernote.ui.avatar.Avatar
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import workspace.WorkspaceMember
import workspace.WorkspaceNotebook
import workspace.WorkspaceRestrictions
import workspace.WorkspaceType

/**
 * The workspaces (spaces) of one account, stored in its database tables workspaces,
 * workspaces_to_notebook and workspaces_membership.
 */
interface WorkspaceRepository {

    /** Empty Maybe when no workspace has the guid. */
    fun findWorkspace(guid: Guid): Maybe<Workspace>

    /** The workspaces that still have local changes to upload (is_dirty = 1). */
    fun listAllWorkspaces(): Observable<Workspace>

    /** The workspaces that still need a catch-up sync (needs_catch_up = 1). */
    fun getCurrentWorkspace(): Observable<Workspace>

    /**
     * Stores [workspace]: a new row is inserted; an existing row (found by [workspaceGuid]) is only
     * overwritten by a newer usn unless [flush] forces it. With [isRemoval] (a local edit) the
     * restrictions and the name/description formats are checked first.
     */
    fun saveWorkspace(
        workspace: Workspace,
        flush: Boolean = false,
        workspaceGuid: String = workspace.guid,
        inTransaction: Boolean = false,
        isRemoval: Boolean = false
    ): Completable

    /** A local edit of a workspace: marked dirty and saved with the restriction checks. */
    fun updateWorkspace(workspace: Workspace): Completable

    /** Marks the workspace dirty and saves it as a local edit. */
    fun removeWorkspace(workspace: Workspace): Completable

    fun deleteWorkspace(workspaceGuid: Guid)

    /** Clears needs_catch_up. */
    fun unlinkWorkspace(workspaceGuid: Guid)

    /** The guid of the workspace's backing notebook. */
    fun findGuid(workspaceGuid: Guid): Maybe<Guid>

    /** The guid of the workspace whose backing notebook is [backingNotebookGuid]. */
    fun getNotebookGuid(backingNotebookGuid: String?): Single<String>

    fun getWorkspaceName(workspaceGuid: Guid): Single<String>

    /** Empty when no count is stored, unlike getMemberCount which always emits a value. */
    fun findMemberCount(workspaceGuid: Guid?): Maybe<Int>

    fun setMemberCount(workspaceGuid: Guid?, memberCount: Int)

    fun listMembers(workspaceGuid: Guid?): Single<List<Avatar>>

    fun hasBackingNotebook(workspaceGuid: Guid): Single<Boolean>

    /** The workspace with its counts and restrictions. */
    fun findWorkspaceDataObject(guid: Guid): Single<WorkspaceDataObject>

    /** Same as [findWorkspaceDataObject]. */
    fun getWorkspaceData(guid: Guid): Single<WorkspaceDataObject> = findWorkspaceDataObject(guid)

    /** Same as [findWorkspaceDataObject]. */
    fun getWorkspace(guid: Guid): Single<WorkspaceDataObject> = findWorkspaceDataObject(guid)

    /** The workspace that holds the notebook [notebookGuid]. */
    fun getWorkspaceDataObject(notebookGuid: NotebookGuid): Single<WorkspaceDataObject>

    /** The workspace that holds the notebook [notebookGuid]; empty when none does. */
    fun getWorkspaceForNotebook(notebookGuid: NotebookGuid): Maybe<WorkspaceDataObject> =
        getWorkspaceDataObject(notebookGuid).toMaybe().onErrorComplete()

    fun listWorkspaceData(): Observable<WorkspaceDataObject>

    /** The stored usn of the workspace, or -1 when there is no row. */
    fun getMemberCount(workspaceGuid: Guid?): Single<Int>

    fun createWorkspace(name: String, description: String, type: WorkspaceType): Single<CreateWorkspaceResult>

    /**
     * The notebooks of the workspace, most recently updated first; with
     * [includesWorkspaceRestriction] the backing notebook is left out.
     */
    fun createBackingNotebook(workspaceGuid: Guid, includesWorkspaceRestriction: Boolean): Observable<WorkspaceNotebook>

    /** The intent that opens the members screen of the workspace. */
    fun getWorkspaceIntent(workspaceGuid: Guid?): Intent

    fun listNotebookItems(guid: String, order: SortOrder): Observable<NotebookWorkspaceItem>

    fun getRestrictions(workspaceGuid: Guid): Maybe<WorkspaceRestrictions>

    fun getNotebookRestrictions(linkedNotebookGuid: String): Single<NotebookRestrictions>

    /** Replaces the member rows of the workspace. */
    fun setNotes(guid: Guid, members: List<WorkspaceMember>): Completable

    /** Every workspace saved through [saveWorkspace]. */
    fun getUpdatesRelay(): Observable<Workspace>
}
