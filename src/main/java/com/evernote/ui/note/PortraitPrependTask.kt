/*
 * Runnable that dismisses any visible popup, prepends userList to the adapter's portraits, drops
 * duplicates, starts layout animation (1, 0) and passes the new list to updatePortraitMore.
 */
package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo

class PortraitPrependTask(val fragment: NoteRtePortraitFragment, val userList: MutableList<UserInfo>) : Runnable {

    override fun run() {
        val popupWindow = NoteRtePortraitFragment.getPopupWindow(fragment)
        if (popupWindow?.isShowing == true) {
            popupWindow.dismiss()
        }

        NoteRtePortraitFragment.getAdapter(fragment).portraits.addAll(0, userList)

        NoteRtePortraitFragment.getAdapter(fragment).run {
            // distinct keeps first occurrences, so prepended entries win: [B, C] plus [A, B] gives
            // [A, B, C].
            portraits = portraits.distinct().toMutableList()
            notifyDataSetChanged()
        }

        NoteRtePortraitFragment.getLayoutManager(fragment).startAnimation(1, 0)

        NoteRtePortraitFragment.updatePortraitMore(fragment, NoteRtePortraitFragment.getAdapter(fragment).portraits)
    }
}
