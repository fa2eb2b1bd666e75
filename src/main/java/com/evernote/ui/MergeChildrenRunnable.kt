/*
 * Main-thread step posted by RequeryRunnable. It merges the children of a newly queried cursor
 * into the existing noteListAdapter and notifies the list adapter. If the fragment has exited, is
 * detached or has no noteListAdapter, it releases the new cursor instead.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListCursor

class MergeChildrenRunnable(
    private val owner: NoteListFragment,
    private val fragNewCursor: NoteListCursor?,
    private val isSwitchAccount: Boolean
) : Runnable {

    override fun run() {
        if (owner.exited || !owner.isAttachedToActivity || owner.noteListAdapter == null) {
            fragNewCursor?.releaseResources()
            return
        }

        owner.noteListAdapter?.mergeChildren(fragNewCursor)
        owner.adapter.notifyDataSetChanged()
        owner.itemCount

        // The flag comes from RequeryRunnable, which NoteListHandler fills with msg.arg1 == 2 for
        // message 9.
        if (isSwitchAccount) {
            owner.run { onAccountSwitched() }
        }
    }
}
