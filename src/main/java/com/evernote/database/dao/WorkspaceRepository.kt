package com.evernote.database.dao

import android.content.Intent
import com.evernote.ui.avatar.Avatar
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import model.WorkspaceRestrictions
import model.WorkspaceType
import app.auth.NotebookRestrictions
import com.evernote.android.room.entity.Workspace
import workspace.WorkspaceMember
import workspace.WorkspaceNotebook

interface WorkspaceRepository {

    /**
     * Empty Maybe when no workspace matches the id.
     */
    fun findWorkspace(workspaceId: String): Maybe<Workspace>

    fun listAllWorkspaces(): Observable<Workspace>

    fun listWorkspaces(): Observable<Workspace>

    fun getCurrentWorkspace(): Observable<Workspace>

    /**
     * Defaults make a plain call save the workspace as current, under its own name, remote and
     * outside account creation.
     */
    fun saveWorkspace(workspace: Workspace, isCurrent: Boolean = true, name: String = workspace.name(), accountCreation: Boolean = false, local: Boolean = false) : Completable

    fun removeWorkspace(workspace: Workspace): Completable

    fun deleteWorkspace(workspaceId: String)

    fun unlinkWorkspace(workspaceId: String)

    fun findGuid(workspaceId: String): Maybe<String>

    fun getNotebookGuid(workspaceId: String): Single<String>

    fun getWorkspaceName(workspaceId: String): Single<String>

    /**
     * Empty when no count is stored, unlike getMemberCount which always emits a value.
     */
    fun findMemberCount(workspaceId: String): Maybe<Int>

    fun setMemberCount(workspaceId: String, size: Int)

    fun listMembers(workspaceId: String): Single<List<Avatar>>

    fun hasBackingNotebook(workspaceId: String): Single<Boolean>

    fun getWorkspaceData(workspaceId: String): Single<WorkspaceDataObject>

    /**
     * Returns a WorkspaceDataObject; WorkspaceDataObject.EMPTY stands for no data.
     */
    fun getWorkspaceDataObject(workspaceId: String): Single<WorkspaceDataObject>

    fun listWorkspaceData(): Observable<WorkspaceDataObject>

    fun getMemberCount(workspaceId: String): Single<Int>

    fun createWorkspace(workspaceName: String, workspaceDescription: String, workspaceStatus: WorkspaceType) : Single<CreateWorkspaceResult>

    /**
     * May emit null when no backing notebook is produced.
     */
    fun createBackingNotebook(workspaceId: String, status: Boolean) : Observable<WorkspaceNotebook?>

    /**
     * Null when no intent can be built for this workspace.
     */
    fun getWorkspaceIntent(workspaceId: String): Intent?

    fun listNotebookItems(workspaceId: String, order: SortOrder): Observable<NotebookWorkspaceItem>

    fun getRestrictions(workspaceId: String): Maybe<WorkspaceRestrictions>

    fun getNotebookRestrictions(workspaceId: String): Single<NotebookRestrictions>

    fun setNotes(workspaceId: String, notes: List<WorkspaceMember>) : Completable

}
