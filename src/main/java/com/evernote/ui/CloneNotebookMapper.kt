package com.evernote.ui

import com.evernote.database.dao.WorkspaceDataObject
import workspace.WorkspaceType
import io.reactivex.functions.Function
import com.evernote.android.room.entity.Workspace

class CloneNotebookMapper(private val clickListener: TestPreferenceClickListener) : Function<WorkspaceDataObject, WorkspaceDataObject> {
    @Throws(Exception::class)
    override fun apply(workspaceDataObject: WorkspaceDataObject): WorkspaceDataObject {
        // copy the workspace with shifted counters and make it invite-only
        val wsSrc = workspaceDataObject.workspace
        val cloneWs = Workspace(wsSrc.guid,
                wsSrc.contactId, wsSrc.name, wsSrc.backingNotebookGuid,
                wsSrc.serviceCreated, wsSrc.serviceUpdated, wsSrc.userId,
                wsSrc.updateSequenceNum, wsSrc.sharingUpdateCounter,
                descriptionText = wsSrc.descriptionText,
                workspaceType = wsSrc.workspaceType)
        // Adds 0..9 to the sequence number.
        val randOrderIdx = (Math.random() * 10).toInt()
        cloneWs.updateSequenceNum = cloneWs.updateSequenceNum + randOrderIdx
        val randSortIdx = (Math.random() * 10).toInt()
        // Built from the new updateSequenceNum, not the old counter; for example USN 100 plus 3
        // gives 103, then 103 plus 7 gives a counter of 110.
        cloneWs.sharingUpdateCounter = cloneWs.updateSequenceNum + randSortIdx
        cloneWs.workspaceType = WorkspaceType.INVITE_ONLY
        // Save is run to completion before the lookup so the read returns the stored clone.
        clickListener.activity.account.workspaceDao.save(cloneWs).h()
        // The clone keeps the source guid, so the save replaces the same record and the lookup
        // returns it.
        return clickListener.activity.account.workspaceDao.findByGuid(workspaceDataObject.workspace.guid).d()
    }
}
