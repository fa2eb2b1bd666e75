/*
 * Applies a re-sorted cursor on the main thread after ChangeSortRunnable builds it. If the
 * fragment has exited, is detached or the cursor is null, it only releases the cursor. Otherwise
 * it releases the old adapter data, installs the new cursor, resets both saved positions to -1 and
 * scrolls to the top.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListCursor

class ApplySortRunnable(
    private val owner: NoteListFragment,
    private val newCursor: NoteListCursor?
) : Runnable {

    override fun run() {
        if (owner.exited || !owner.isAttachedToActivity || newCursor == null) {
            newCursor?.releaseResources()
            return
        }

        owner.updateWindowFocus(false)
        owner.mActivity.closeContextMenu()
        val adapter = owner.noteListAdapter
        adapter?.releaseResources()

        owner.setAdapter(newCursor)
        owner.listPosition = -1
        owner.lastSelectedPosition = -1
        owner.createAdapter2(newCursor, false)
        owner.listView.setSelection(0)
    }
}
