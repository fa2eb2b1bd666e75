/*
 * Does the same forwarding as PortraitItemClickListener and differs only in its log message: a
 * click passes the captured position to the adapter's listener, if one is set.
 */
package com.evernote.ui.note.noteversion

import android.view.View
import logging.Logger2 as Logger
class PortraitItemClickListenerB(
    private val adapter: ItemHistoryPortraitAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "####### ~~~~setOnClickListener")
        }
        adapter.listener?.onItemClick(position)
    }
}
