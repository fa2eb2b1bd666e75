package com.evernote.ui.workspace.detail

import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.functions.BiFunction
import kotlin.Pair

/**
 * Pairs a workspace row with its member list so both travel as one value through a zip.
 */
internal object WorkspaceDataMembersZipper : BiFunction<
        WorkspaceDataObject, List<Member?>,
        Pair<WorkspaceDataObject, List<Member?>>> {
    override fun apply(
            workspaceDataObject: WorkspaceDataObject,
            members: List<Member?>
    ): Pair<WorkspaceDataObject, List<Member?>> = Pair(workspaceDataObject, members)
}
