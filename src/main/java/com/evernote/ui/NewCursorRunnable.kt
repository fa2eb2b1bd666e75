/*
 * Background step for request code 0 in NoteListHandler. It builds a cursor and recomputes whether
 * deletes are allowed. Then, while holding the guid lock for the filter tag, it checks that any
 * recorded update guid still names an existing notebook or linked notebook, and posts
 * ApplyCursorRunnable with the negated result. Exiting early means no cursor is built or posted.
 */
package com.evernote.ui

import com.evernote.util.UpdateGuidLocks

class NewCursorRunnable(
    private val owner: NoteListFragment,
    private val isSwitchAccount: Boolean
) : Runnable {

    override fun run() {
        if (owner.exited) {
            NoteListFragment.LOG8.info("MSG_REFRESH_CURSOR: NEW_CURSOR -- mbExited so exit out", null)
            return
        }

        // Passes true only when no noteListAdapter exists yet.
        val fragNewCursor = owner.createDefaultAdapter(owner.noteListAdapter == null)

        // Update whether deletes are allowed
        val numSpaces = owner.account.notebookHelper().getNotebookCount()
        // A count of 1 gives false; a count of 2 or more gives true.
        owner.isDeleteAllowed = numSpaces > 1

        val filterTag = owner.filterTag
        var success = true
        try {
            UpdateGuidLocks.getInstance().lockGuid(filterTag)
            val updateGuid = UpdateGuidLocks.getInstance().getUpdateGuid(owner.account, filterTag)
            if (updateGuid != null) {
                // success stays true when no update guid is recorded for this tag.
                success = if (owner.isLinkedNotebook) {
                    owner.account.notebookHelper().linkedNotebookExists(updateGuid)
                } else {
                    owner.account.notebookHelper().notebookExists(updateGuid, false)
                }
            }
        } finally {
            // The unlock runs even if the lookup throws. Its own exceptions are swallowed, so any
            // lookup error still propagates.
            try {
                UpdateGuidLocks.getInstance().unlockGuid(filterTag)
            } catch (e: Exception) {
                // unlock failures are ignored
            }
        }

        // !success becomes ApplyCursorRunnable's isUpdateGuidLocked. isSwitchAccount is the value
        // NoteListHandler passed in, which is msg.arg2 == 1.
        owner.mainHandler.post(ApplyCursorRunnable(owner, !success, fragNewCursor, isSwitchAccount))
    }
}
