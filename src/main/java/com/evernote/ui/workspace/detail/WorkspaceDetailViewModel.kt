package com.evernote.ui.workspace.detail

import com.evernote.client.BaseAccount
import com.evernote.client.SyncBroadcast
import com.evernote.client.SyncManager
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.SortOrder
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.database.dao.WorkspaceRepository
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

/**
 * The state of a workspace's page ([WorkspaceDetailState]): the workspace row with its members, and
 * its content, the notes of the space itself (those of its backing notebook) apart from its other
 * notebooks, in [sortOrder].
 */
class WorkspaceDetailViewModel(
        private val workspaceRepository: WorkspaceRepository,
        private val account: BaseAccount,
        private val syncManager: SyncManager,
        private val workspaceGuid: String,
        private val tracker: AnalyticsTracker
) {

    var sortOrder: SortOrder = SortOrder.UPDATED_DESC

    /** A sync event that may have changed the workspace's notebooks or notes. */
    class ContentChange(val event: SyncBroadcast)

    /** The page's state for a workspace guid; with the members missing, the workspace alone. */
    class GuidToStateMapper(val viewModel: WorkspaceDetailViewModel) : Function<String, Single<WorkspaceDetailState>> {
        override fun apply(guid: String): Single<WorkspaceDetailState> =
                viewModel.fetchWorkspace(guid)
                        .zipWith(viewModel.workspaceRepository.listMembers(guid),
                                BiFunction { workspace: WorkspaceDataObject, members: List<com.evernote.ui.avatar.Avatar> ->
                                    WorkspaceStateMapper.apply(workspace).copy(members = members)
                                })
                        .onErrorResumeNext(ErrorFallbackMapper(this, guid))
    }

    fun fetchWorkspace(guid: String): Single<WorkspaceDataObject> =
            workspaceRepository.findWorkspaceDataObject(guid)

    /**
     * The content of workspace [guid] in the account ([userId], [businessId]) that the repository
     * belongs to; no guid gives the empty result.
     */
    fun searchContent(guid: String?, userId: Int, businessId: Int): Single<WorkspaceDetailState.SearchResult> {
        if (guid == null) {
            return Single.just(WorkspaceDetailState.SearchResult.EMPTY)
        }
        val items = workspaceRepository.listNotebookItems(guid, sortOrder).cache()
        return Single.zip(
                items.filter(EnabledStatusFilter).toList(),
                items.filter(DisabledStatusFilter).collectInto(ArrayList<NoteWorkspaceItem>(), ListAppender),
                NotebooksAndNotesZipper)
    }
}
