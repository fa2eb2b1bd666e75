/*
 * Tap callback: run() sends the row's item view and note type to the adapter's click subject.
 */
package com.obnevio.main.view

import com.evernote.ui.skittles.NoteType

class MainTabMenuOnTapAction(
    private val noteType: NoteType,
    private val adapter: MainTabMenuAdapter,
    private val holder: MainTabMenuAdapter.Holder
) {
    fun run() {
        adapter.clickSubject.onNext(Pair(holder.itemView, noteType))
    }
}
