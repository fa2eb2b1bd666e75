/*
 * Builds HistoryListViewModel with the note GUID, which a no-argument factory cannot supply; the
 * requested class is ignored.
 */
package com.evernote.ui.note.noteversion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HistoryListModelFactory(private val guid: String) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = HistoryListViewModel(guid) as T

}
