/*
 * Dismisses the node popup stored in NodeClickMenu when it is showing and resets the stored window
 * and position. If anything throws, the stored state is still reset and a warning is logged
 * outside release builds. When no popup is showing, the state is left as it is.
 */
package com.obnevio.mindmap.nodemenu

import com.evernote.Evernote
import logging.Logger2

internal object DismissNodeMenuTask : Runnable {
    override fun run() {
        runCatching {
            NodeClickMenu.getPopupWindow()?.takeIf { it.isShowing }?.apply {
                NodeClickMenu.getPopupWindow()?.dismiss()
                NodeClickMenu.clearPopupWindow(null)
                NodeClickMenu.clearMenuX(null)
                NodeClickMenu.clearMenuY(null)
            }
        }.onFailure {
            NodeClickMenu.clearPopupWindow(null)
            NodeClickMenu.clearMenuX(null)
            NodeClickMenu.clearMenuY(null)
            if (!Evernote.isReleaseBuild()) {
                if (Logger2.isLoggable(5, null)) {
                    Logger2.log(5, null, it, "mind map log :dismissShowingNodeMenu error")
                }
            }
        }
    }
}
