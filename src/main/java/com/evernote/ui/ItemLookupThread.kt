/*
 * Resolves a list item's current position on a background thread and hands it to UiUpdateRunnable
 * on the UI thread.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListCursor

class ItemLookupThread(
    val fragment: NoteListFragment,
    private val resolver: NoteListFragment.PositionResolver,
    val cursor: NoteListCursor,
    val position: Int,
    val guid: String?,
    val multiSelect: Boolean
) : Thread() {

    override fun run() {
        val updatePosition = resolver.resolvePosition(cursor, position, guid)
        // A result of -1 posts nothing, so the selection state stays unchanged.
        if (updatePosition != -1) {
            fragment.mActivity.runOnUiThread(UiUpdateRunnable(this, updatePosition))
        }
    }
}
