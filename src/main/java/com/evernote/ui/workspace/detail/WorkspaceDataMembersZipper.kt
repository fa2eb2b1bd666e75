/*
 * Zip step that pairs a workspace data object with its member list, whose entries may be null, and
 * passes both through unchanged as one Pair for downstream use.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.functions.BiFunction
import kotlin.Pair
import workspace.WorkspaceMember

internal object WorkspaceDataMembersZipper : BiFunction<
        WorkspaceDataObject, List<WorkspaceMember?>,
        Pair<WorkspaceDataObject, List<WorkspaceMember?>>> {
    override fun apply(
            workspaceDataObject: WorkspaceDataObject,
            members: List<WorkspaceMember?>
    ): Pair<WorkspaceDataObject, List<WorkspaceMember?>> = Pair(workspaceDataObject, members)
}
