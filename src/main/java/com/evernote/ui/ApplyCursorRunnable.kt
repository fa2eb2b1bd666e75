/*
 * Applies a note-list cursor built off the main thread by NewCursorRunnable. When that runnable's
 * notebook check failed, it shows dialog 2135, releases the cursor and stops. Otherwise it first
 * handles any pending name and a just-joined intent extra. Then, if the fragment is still live and
 * attached, it swaps the cursor into the adapter, refreshes the list and either the note count or
 * the banner, animates the list in and sends message 7, which NoteListHandler handles by setting
 * the toolbar icon.
 */
package com.evernote.ui

import android.view.View
import com.evernote.ui.helper.NoteListCursor

class ApplyCursorRunnable(
    private val owner: NoteListFragment,
    private val isUpdateGuidLocked: Boolean,
    private val fragNewCursor: NoteListCursor?,
    private val isSwitchAccount: Boolean
) : Runnable {

    override fun run() {
        // This flag is true when NewCursorRunnable found that the update guid no longer names an
        // existing notebook. In that case the cursor is dropped and never shown.
        if (isUpdateGuidLocked) {
            owner.betterShowDialog(2135)
            fragNewCursor?.releaseResources()
            return
        } else {
            // The name and just-joined handling runs before the exit check below, so it happens
            // even when the fragment then turns out to be exited or detached.
            if (owner.name != null) {
                if (owner.isRestrictedListMode || owner.isSelectionModeActive) {
                    NoteListFragment.handlePendingName(owner, owner.name, owner.hasPendingDrop)
                }
                val pendingIntent = owner.pendingIntent
                if (pendingIntent != null) {
                    if (pendingIntent.getBooleanExtra("EXTRA_JUST_JOINED", false)) {
                        if (owner.isRestrictedListMode) {
                            // Runs one second later, and only in restricted-list mode. The extra
                            // is removed there so the join is handled once per intent; in any
                            // other mode the extra is left in place.
                            owner.mainHandler.postDelayed(JoinedNotebookRunnable(owner, owner.name), 1000)
                            pendingIntent.removeExtra("EXTRA_JUST_JOINED")
                        }
                    }
                }
            }
        }

        if (owner.exited || !owner.isAttachedToActivity) {
            NoteListFragment.LOG8.info(
                "MSG_REFRESH_CURSOR -- after getting helper, mbExited was true or fragment wasn't attached, so cleaning helper and returning",
                null
            )

            // The cursor cannot be shown, so its resources are freed. The !! throws if the cursor
            // is null at this point.
            fragNewCursor!!.releaseResources()
        } else {
            owner.mActivity.closeContextMenu()
            owner.createAdapter2(fragNewCursor, false)

            if (owner.noteListAdapter != null) {
                NoteListFragment.LOG8.info("MSG_REFRESH_CURSOR cleaning existing entity helper", null)

                owner.noteListAdapter.releaseResources()
            }
            owner.setAdapter(fragNewCursor)
            owner.updateNoteList()

            owner.openTasks()
            if (owner.isRestrictedListMode) {
                owner.refreshNoteCount()
            } else if (owner.bannerLayout != null) {
                owner.bannerLayout?.setVisibility(View.GONE)
            }
            NoteListFragment.animateListIn(owner, isSwitchAccount)
            owner.mainHandler.sendEmptyMessage(7)
        }
    }
}
