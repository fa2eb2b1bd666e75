/*
 * Handles a tap on a portrait item by hiding the keyboard, showing a popup of the adapter's
 * portraits over the portrait container, and logging an analytics event with the note and user
 * ids.
 */
package com.evernote.ui.note

import com.evernote.client.tracker.Tracker
import com.evernote.util.KeyboardUtils
import com.evernote.widget.PortraitPopupWindowUtil

class PortraitAvatarClickHandler(val fragment: NoteRtePortraitFragment) : RtePortraitAdapter.ItemClickListener {

    override fun onItemClick(position: Int) {
        KeyboardUtils.hideKeyboardInActivity(fragment.mActivity)
        // The popup is stored on the fragment so the portrait tasks can look it up and dismiss it
        // later.
        NoteRtePortraitFragment.setPopupWindow(
            fragment,
            PortraitPopupWindowUtil.show(fragment.requireContext(), NoteRtePortraitFragment.getPortraitContainer(fragment), NoteRtePortraitFragment.getAdapter(fragment).portraits)
        )

        Tracker.sendEvent(
            "RTE",
            "show_avatar_window",
            "",
            "note_id=${NoteRtePortraitFragment.getNoteGuid(fragment)},user_id=${fragment.account.userId}"
        )
    }
}
