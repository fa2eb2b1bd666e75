package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo

/**
 * Shows the editors' portraits fetched from the server: replaces the adapter's list, then updates
 * the "more" counter. Runs on the UI thread.
 */
class PortraitRefreshTask(val fragment: NoteRtePortraitFragment, val portraits: List<UserInfo>) : Runnable {

    override fun run() {
        if (!fragment.isAdded) return
        NoteRtePortraitFragment.getAdapter(fragment).run {
            this.portraits = this@PortraitRefreshTask.portraits.toMutableList()
            notifyDataSetChanged()
        }
        NoteRtePortraitFragment.updatePortraitMore(fragment, portraits)
    }
}
