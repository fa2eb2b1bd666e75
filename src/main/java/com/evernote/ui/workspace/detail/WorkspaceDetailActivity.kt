package com.evernote.ui.workspace.detail

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.workspace.detail.pager.WorkspacePagerFragment

class WorkspaceDetailActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        val fragment = WorkspacePagerFragment()
        // The launching intent is handed to the pager fragment, which reads its arguments from it.
        fragment.ExtraIntent = intent
        return fragment
    }

    override fun getGAName() = "WorkspaceDetailActivity"

    /**
     * Opening a workspace is subject to the app's PIN lock.
     */
    override fun isPinLockable() = true
}
