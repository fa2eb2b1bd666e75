/*
 * On the main thread, and only while the fragment is live and attached, closes any context menu,
 * then hands noteListAdapter to the list adapter through changeCursor and reads itemCount.
 */
package com.evernote.ui

class ClearAdapterRunnable(private val owner: NoteListFragment) : Runnable {

    override fun run() {
        if (owner.exited || !owner.isAttachedToActivity) {
            return
        }

        owner.mActivity.closeContextMenu()
        val adapter = owner.adapter
        if (adapter != null) {
            adapter.changeCursor(owner.noteListAdapter)
            owner.itemCount
        }
    }
}
