/*
 * Background thread that NoteListHandler starts for message 101 to continue loading an open
 * cursor. It clears hasAdapterFlag, then asks a cursor that has linked children to refresh
 * asynchronously against the main handler; otherwise it marks the account as no longer fetching. A
 * null or closed cursor, or an exited fragment, leaves everything unchanged.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListCursor

class FetchNextThread(
    private val handler: NoteListHandler,
    private val cur: NoteListCursor?
) : Thread() {
    override fun run() {
        val frag = handler.owner
        if (frag.exited) {
            return
        }
        if (cur != null && !cur.isClosed) {
            frag.hasAdapterFlag = false
            if (cur.hasLinkedChildren()) {
                cur.refreshAsync(frag.mainHandler)
            } else if (frag.mActivity != null) {
                frag.getAccount().fetchState().setFetching(false)
            }
        }
    }
}
