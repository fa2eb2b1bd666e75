package com.evernote.ui.workspace.detail

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.workspace.detail.pager.WorkspacePagerFragment

class WorkspaceDetailActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        // The pager fragment reads the launching intent through launchIntent, which falls back to
        // this activity's intent.
        return WorkspacePagerFragment()
    }

    override fun getGAName() = "WorkspaceDetailActivity"

    /**
     * Opening a workspace is subject to the app's PIN lock.
     */
    override fun isPinLockable() = true
}
