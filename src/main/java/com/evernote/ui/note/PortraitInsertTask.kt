/*
 * Runnable that puts the first entry of userList back into the adapter's portraits, at its index
 * in portraitList when that fits, then animates that slot and passes sortedList to
 * updatePortraitMore. Any visible popup is dismissed first.
 */
package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo
import logging.Logger2
class PortraitInsertTask(val fragment: NoteRtePortraitFragment, val userList: List<Any>, val portraitList: MutableList<UserInfo>, val sortedList: MutableList<UserInfo>) : Runnable {

    override fun run() {
        val popupWindow = NoteRtePortraitFragment.getPopupWindow(fragment)
        if (popupWindow?.isShowing == true) {
            popupWindow.dismiss()
        }

        // The first element must be a UserInfo, or the cast fails; first() throws when userList is
        // empty.
        val stayUser = userList.first() as UserInfo

        // Re-insert at the user's former position, or append when that position is past the end
        if (portraitList.indexOf(stayUser) < NoteRtePortraitFragment.getAdapter(fragment).portraits.size) {
            NoteRtePortraitFragment.getAdapter(fragment).portraits.add(
                portraitList.indexOf(stayUser), stayUser
            )
        } else {
            NoteRtePortraitFragment.getAdapter(fragment).portraits.add(
                stayUser
            )
        }
        // Position of the first equal entry after insertion; e.g. portraitList index 5 with 3
        // adapter items appends, giving 3.
        val removePosition = NoteRtePortraitFragment.getAdapter(fragment).portraits.indexOf(stayUser)

        Logger2.d("##### AwarenessChangeEvent changePortraits removePosition == $removePosition")
        NoteRtePortraitFragment.getLayoutManager(fragment).startAnimation(2, removePosition)
        NoteRtePortraitFragment.updatePortraitMore(fragment, sortedList)
    }

}
