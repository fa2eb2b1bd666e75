/*
 * Background step of a reminders refresh. Unless the fragment has exited or has no
 * noteListAdapter, it queries a new cursor and posts MergeChildrenRunnable to merge it on the main
 * thread.
 */
package com.evernote.ui

class RequeryRunnable(
    private val owner: NoteListFragment,
    private val isSwitchAccount: Boolean
) : Runnable {

    override fun run() {
        if (owner.exited || owner.noteListAdapter == null) {
            return
        }

        val fragNewCursor = owner.createEntityHelper2(false, true)

        owner.mainHandler.post(MergeChildrenRunnable(owner, fragNewCursor, isSwitchAccount))
    }
}
