/*
 * Dismisses the node click menu whenever a touch starts on the view this listener is attached to,
 * and logs the dismissal outside public builds.
 */
package com.obnevio.mindmap

import android.view.MotionEvent
import android.view.View
import com.evernote.Evernote
import com.obnevio.mindmap.nodemenu.NodeClickMenu
import logging.Logger2

internal object NodeMenuTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            NodeClickMenu.dismiss()
            // Debug logging is skipped in public builds
            if (!Evernote.isPublicBuild()) {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(
                        4, null, null,
                        "[SCAN_PEN] - mind map log :node click menu is showing , dismiss it"
                    )
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view still handles the touch as
        // usual.
        return false
    }
}
