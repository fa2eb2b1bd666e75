/*
 * Forwards a click to the adapter's listener, shifting the position down by one.
 */
package com.evernote.ui.note.noteversion

internal fun bindItemClick(adapter: HistoryListAdapter, pos: Int) {
    adapter.listener?.onItemClick(pos - 1)
}
