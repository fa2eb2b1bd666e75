/*
 * Runnable that dismisses any visible portrait popup, starts layout animation (3, 0), refreshes
 * the adapter and passes the given user list to updatePortraitMore; it leaves the adapter's
 * portraits unchanged.
 */
package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo

class PortraitClearTask(val fragment: NoteRtePortraitFragment, val userList: MutableList<UserInfo>) : Runnable {

    override fun run() {
        val popupWindow = NoteRtePortraitFragment.getPopupWindow(fragment)

        if (popupWindow?.isShowing == true) {
            popupWindow.dismiss()
        }
        NoteRtePortraitFragment.getLayoutManager(fragment).startAnimation(3, 0)
        NoteRtePortraitFragment.getAdapter(fragment).notifyDataSetChanged()
        NoteRtePortraitFragment.updatePortraitMore(fragment, userList)
    }

}
