package com.evernote.ui

import com.evernote.database.dao.WorkspaceDataObject
import workspace.WorkspaceType
import io.reactivex.functions.Function

/**
 * Test screen helper: stores a shuffled copy of a workspace (usn moved up by 0..9, sharing
 * counter a further 0..9 above it, made invite-only) under the same guid, then reads it back.
 */
class CloneNotebookMapper(private val clickListener: TestPreferenceClickListener) : Function<WorkspaceDataObject, WorkspaceDataObject> {
    @Throws(Exception::class)
    override fun apply(workspaceDataObject: WorkspaceDataObject): WorkspaceDataObject {
        val wsSrc = workspaceDataObject.workspace
        // Adds 0..9 to the sequence number.
        val randOrderIdx = (Math.random() * 10).toInt()
        val usn = wsSrc.usn + randOrderIdx
        val randSortIdx = (Math.random() * 10).toInt()
        // Built from the new usn, not the old counter; for example USN 100 plus 3 gives 103, then
        // 103 plus 7 gives a counter of 110.
        val cloneWs = wsSrc.copy(
            usn = usn,
            sharingUpdateCounter = usn + randSortIdx,
            workspaceType = WorkspaceType.INVITE_ONLY
        )
        val workspaces = clickListener.activity.account.workspaceDao()
        // Save is run to completion (flush: the same guid is overwritten) before the lookup so the
        // read returns the stored clone.
        workspaces.saveWorkspace(cloneWs, true).blockingAwait()
        return workspaces.findWorkspaceDataObject(wsSrc.guid).blockingGet()
    }
}
