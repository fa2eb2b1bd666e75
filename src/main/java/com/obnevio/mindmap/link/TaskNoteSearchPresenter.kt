/*
 * Note search presenter that fills the adapter with a title row followed by the notes found, and
 * limits recent notes to 8.
 */
package com.obnevio.mindmap.link

import androidx.annotation.StringRes
import com.evernote.Evernote
import com.evernote.task.model.KeyValueList
import com.evernote.task.ui.presenter.NoteSearchPresenter
import com.obnevio.evertask.R
import notesearch.NoteSearchView

class TaskNoteSearchPresenter(owner: NoteSearchView) : NoteSearchPresenter(owner) {

    override fun getRecentLimit() = 8

    override fun showResult(taskNoteSearchWrapper: KeyValueList) {
        adapter.clear()
        // Enabled results get the recent-notes title; otherwise the title carries both the notes
        // header and the click-to-insert hint.
        val searchTitle = if (taskNoteSearchWrapper.enabled) {
            SearchTitle(getString(R.string.recently_note))
        } else {
            SearchTitle(getString(R.string.notes_content), getString(R.string.click_to_insert_note))
        }
        adapter.add(searchTitle)
        taskNoteSearchWrapper.items?.let {
            adapter.addAll(it)
        }

        // The title row is always present, so a size of 1 means no notes. For example, two items
        // show the results, and one item shows the empty state.
        view.updateSearchResult(adapter.size > 1, adapter.size <= 1, taskNoteSearchWrapper.enabled)
    }

    private fun getString(@StringRes id: Int): String {
        return Evernote.getEvernoteApplicationContext().getString(id)
    }
}
