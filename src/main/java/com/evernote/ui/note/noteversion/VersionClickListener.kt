/*
 * On a version list click, opens that version's detail in the fragment, then logs a tracking event
 * that carries the note guid and the user id.
 */
package com.evernote.ui.note.noteversion

import com.evernote.client.tracker.Tracker

class VersionClickListener(private val fragment: HistoryListFragment): HistoryListAdapter.ItemClickListener {

    override fun onItemClick(position: Int) {
        fragment.gotoVersionDetail(position)

        Tracker.trackEvent("RTE", "click_version_list", "", "note_id=${fragment.guid},user_id=${fragment.account.userId}")
    }
}
