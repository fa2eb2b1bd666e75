/*
 * Forwards a click on one adapter row to the adapter's listener, passing the position captured at
 * creation. Nothing happens if that listener is null.
 */
package com.evernote.ui.note.noteversion

import android.view.View
import logging.Logger2 as Logger
class PortraitItemClickListener(
        private val adapter: ItemHistoryPortraitAdapter,
        private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "####### !!!setOnClickListener")
        }
        adapter.listener?.onItemClick(position)
    }
}
