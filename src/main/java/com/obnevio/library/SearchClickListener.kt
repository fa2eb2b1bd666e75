/*
 * The search button ends any open edit-mode action mode. It sends a tracking event whose category
 * depends on whether the list was opened from a note. It then marks a refresh as pending and
 * animates the toolbar out.
 */
package com.obnevio.library

import android.view.View
import com.evernote.client.tracker.Tracker

class SearchClickListener(private val fragment: LibraryListFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.isEditMode) {
            fragment.actionMode?.finish()
        }
        if (fragment.openedFromNote) {
            Tracker.track("note", "note_editor_action", "click_search", null)
        } else {
            Tracker.track("Library", "click_search", " ", null)
        }
        fragment.pendingRefresh = true
        fragment.animateToolbarOut()
    }
}
