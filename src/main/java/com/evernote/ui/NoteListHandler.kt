/*
 * Main-thread message handler that drives the note list: sort and view-option changes, cursor
 * refreshes, paging, list redraws, cursor clearing, the toolbar icon, reminder requeries and
 * reminder syncs. Heavy work goes to new threads (ChangeSortRunnable, ChangeViewOptionsRunnable,
 * NewCursorRunnable, FetchNextThread, RequeryRunnable), and their results come back through the
 * fragment's mainHandler. Refreshes and reminder work are postponed while a drag is active or
 * writes are in flight. While the fragment is exited or detached, only message 5 is recorded, as a
 * pending request code, and every other message is dropped.
 */
package com.evernote.ui

import com.evernote.client.SyncService
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.NoteListCursor
import com.evernote.util.AppComponents
import app.util.LogHelper

class NoteListHandler(val owner: NoteListFragment, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        // Nothing touches the views here; every message except 5 is discarded, including 8.
        if (owner.exited || !owner.isAttachedToActivity) {
            when (msg.what) {
                // remember the pending cursor refresh until the fragment is usable again
                5 ->
                    {
                        // -1 means nothing is pending; otherwise the smaller code wins. For
                        // example, pending 2 and incoming 0 keep 0, and pending 1 with incoming -1
                        // keeps 1.
                        owner.pendingRequestCode = if (owner.pendingRequestCode == -1) {
                            msg.arg1
                        } else if (msg.arg1 == -1) {
                            owner.pendingRequestCode
                        } else {
                            Math.min(owner.pendingRequestCode, msg.arg1)
                        }
                        // Only the latest arg2 is kept; it overwrites the earlier flag.
                        owner.isRefreshing = msg.arg2 == 1
                    }
                else -> {
                }
            }
            return
        }

        when (msg.what) {
            // change sort criteria
            2 ->
                {
                    NoteListFragment.LOG8.debug(
                        "MSG_CHANGE_SORT_CRITERIA::mCurrentSortCriteria=" + owner.sortOrder,
                        null
                    )
                    // Passes true before the background sort starts; ApplySortRunnable passes
                    // false once the new cursor is applied.
                    owner.updateWindowFocus(true)
                    owner.hasAdapterFlag = false
                    Thread(ChangeSortRunnable(owner)).start()

                    Tracker.trackEvent(
                        "internal_android_view_opts",
                        "NoteListFragment",
                        "changeListSort" + owner.sortOrder,
                        0
                    )
                }
            // change view options
            3 ->
                {
                    NoteListFragment.LOG8.debug(
                        "MSG_CHANGE_VIEW_OPTIONS::mCurrentViewOptions=" + owner.viewOptions,
                        null
                    )
                    owner.hasAdapterFlag = false
                    Thread(ChangeViewOptionsRunnable(owner)).start()

                    Tracker.trackEvent(
                        "internal_android_view_opts",
                        "NoteListFragment",
                        "changeListSort" + owner.sortOrder,
                        0
                    )
                }
            // refresh cursor; 8 first drops all queued refreshes
            5, 8 ->
                {
                    // The queue is cleared before the login check, so an 8 that arrives while
                    // logged out still empties the queue.
                    if (msg.what == 8) {
                        owner.mainHandler.removeMessages(5)
                        owner.mainHandler.removeMessages(100)
                        owner.mainHandler.removeMessages(101)
                        owner.mainHandler.removeMessages(8)
                        owner.hasAdapterFlag = false
                    }

                    NoteListFragment.LOG8.debug(
                        "MSG_REFRESH_CURSOR::mbExited=" + owner.exited + " arg1" + msg.arg1,
                        null
                    )

                    // check for a user.  If there isn't one, then abort the swap over
                    if (!AppComponents.accountManager().isLoggedIn) {
                        NoteListFragment.LOG8.info("MSG_REFRESH_CURSOR: user not logged in", null)
                        return
                    }

                    // Any queued redraw or page fetch is superseded by this refresh.
                    owner.mainHandler.removeMessages(100)
                    owner.mainHandler.removeMessages(101)

                    // Cleared before the guard, so a postponed refresh is carried only by the
                    // refreshFragmentDelayed call below.
                    owner.pendingRequestCode = -1
                    val pendingRequestCode = msg.arg1
                    // A drag in progress or any in-flight write postpones the refresh by 500 ms
                    // instead of swapping cursors during the change.
                    if (!owner.isDragSortActive && owner.inFlightRequestCount <= 0) {
                        owner.hasAdapterFlag = false

                        // arg2 == 1 becomes NewCursorRunnable's isSwitchAccount for code 0 and the
                        // animateListIn flag for code 2.
                        val isUpdateGuidLocked = msg.arg2 == 1

                        // Code 0 builds a new cursor on a background thread. Code 1 reuses
                        // noteListAdapter with false. Code 2 reuses it with true and also animates
                        // the list in. Any other code only clears hasAdapterFlag.
                        if (pendingRequestCode == 0) {
                            NoteListFragment.LOG8.info("MSG_REFRESH_CURSOR: NEW_CURSOR", null)
                            Thread(NewCursorRunnable(owner, isUpdateGuidLocked)).start()
                        } else if (pendingRequestCode == 1) {
                            owner.createAdapter2(owner.noteListAdapter, false)
                            owner.openTasks()
                        } else if (pendingRequestCode == 2) {
                            owner.createAdapter2(owner.noteListAdapter, true)

                            NoteListFragment.animateListIn(
                                owner,
                                isUpdateGuidLocked
                            )

                            owner.openTasks()
                        }
                    } else {
                        LogHelper.logWithCount(
                            StringBuilder("MSG_REFRESH_CURSOR: delaying refresh because ")
                                .append(if (owner.isDragSortActive) "drag in progress" else "")
                                .append(" - writes pending: "),
                            owner.inFlightRequestCount,
                            NoteListFragment.LOG8,
                            null
                        )

                        NoteListFragment.refreshFragmentDelayed(owner, 0, 500L)
                    }
                }
            // fetch next page
            101 ->
                {
                    LogHelper.logWithCount(
                        StringBuilder("FETCH_NEXT::mbExited=").append(owner.exited).append(" arg1"),
                        msg.arg1,
                        NoteListFragment.LOG8,
                        null
                    )
                    // msg.obj must be a NoteListCursor or null; any other type throws
                    // ClassCastException here.
                    FetchNextThread(
                        this,
                        msg.obj as NoteListCursor?
                    ).start()
                }
            // refresh list
            100 ->
                {
                    NoteListFragment.LOG8.debug(
                        "MSG_REFRESH::mbExited=" + owner.exited + " mbPaused=" + owner.isPaused,
                        null
                    )
                    // Without a list adapter, message 100 does nothing.
                    if (owner.adapter != null) {
                        // While paused, the redraw is skipped and only isHeaderPinned is set. A
                        // later 100 after resume clears the flag and redraws.
                        if (owner.isPaused) {
                            owner.isHeaderPinned = true
                            return
                        }

                        owner.isHeaderPinned = false

                        // Other queued 100 messages are removed because this one redraws
                        // everything.
                        owner.mainHandler.removeMessages(100)
                        // arg1 == 1 rebuilds through createAdapter2; any other value only notifies
                        // the adapter of a data change.
                        if (msg.arg1 == 1) {
                            owner.createAdapter2(owner.noteListAdapter, false)
                        } else {
                            owner.adapter.notifyDataSetChanged()
                            owner.itemCount
                        }
                        owner.updateNoteList()

                        // Selection is reported from only one source, in this order: note
                        // multi-selection, then reminder multi-selection, then the single selected
                        // position and guid.
                        if (owner.multiSelectMap.size > 0) {
                            for ((key, value) in owner.multiSelectMap) {
                                owner.onNoteListUpdated(
                                    owner.noteListAdapter,
                                    key,
                                    value
                                )
                            }
                        } else if (owner.multiSelectRemindersMap.size > 0) {
                            for ((key, value) in owner.multiSelectRemindersMap) {
                                owner.onNoteListUpdated(
                                    owner.noteListAdapter,
                                    key,
                                    value
                                )
                            }
                        } else {
                            owner.onNoteListUpdated(
                                owner.noteListAdapter,
                                owner.selectedPosition,
                                owner.selectedGuid
                            )
                        }

                        if (owner.isRestrictedListMode) {
                            owner.refreshNoteCount()
                        }
                    }
                }
            // clear cursor
            6 ->
                if (!owner.exited) {
                    val adapter = owner.adapter
                    if (adapter != null) {
                        // A NullPointerException from changeCursor or the header update is logged
                        // and swallowed, so the handler keeps running.
                        try {
                            adapter.changeCursor(null)
                            owner.itemCount
                            owner.setFloatingHeaderVisibility(View.GONE)
                        } catch (ne: NullPointerException) {
                            NoteListFragment.LOG8.error("MSG_CLEAR_CURSOR::", ne)
                        }
                    }
                }
            7 ->
                owner.setToolbarIcon(true)
            // refresh reminders
            9 -> {
                // Collapses repeated reminder refreshes into this one.
                owner.mainHandler.removeMessages(9)

                // arg1 == 2 reaches RequeryRunnable as its isSwitchAccount flag and, from there,
                // MergeChildrenRunnable's.
                val columnEx = msg.arg1 == 2
                if (owner.isDragSortActive || owner.inFlightRequestCount > 0) {
                    // if there are changes being written, then postpone the refresh
                    if (NoteListFragment.DEBUG_LOGGING) {
                        LogHelper.logWithCount(
                            StringBuilder("delaying reminders refresh because ")
                                .append(if (owner.isDragSortActive) "drag in progress" else "")
                                .append(" - writes pending: "),
                            owner.inFlightRequestCount,
                            NoteListFragment.LOG8,
                            null
                        )
                    }

                    // Re-queued with the original arg1 and arg2 so the retry keeps the same flag.
                    // It repeats every 500 ms until no drag or write remains.
                    owner.mainHandler.sendMessageDelayed(
                        owner.mainHandler.obtainMessage(9, msg.arg1, msg.arg2),
                        500
                    )
                } else {
                    Thread(RequeryRunnable(owner, columnEx)).start()
                }
            }
            // sync reminders
            10 -> {
                // Unlike message 9, this uses this handler's own queue rather than
                // owner.mainHandler.
                removeMessages(10)

                if (owner.isDragSortActive || owner.inFlightRequestCount > 0) {
                    // if there are changes being written, then postpone the reminders sync
                    sendEmptyMessageDelayed(10, 1000)
                } else {
                    // The reason string tags the sync request with this handler's class name.
                    SyncService.startSync(
                        Evernote.getAppContext(),
                        null,
                        "Sync reminders," + NoteListHandler::class.java.name
                    )
                }
            }
        }
    }
}
