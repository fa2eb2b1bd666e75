/*
 * Dismisses the link menu stored in LinkMenuHelper if it is showing and clears the stored
 * reference. If anything throws, it clears the reference anyway and logs a warning outside release
 * builds.
 */
package com.obnevio.mindmap.link

import com.evernote.Evernote
import logging.Logger2

internal object LinkMenuDismisser : Runnable {
    override fun run() {
        runCatching {
            LinkMenuHelper.getCurrentLinkMenu()?.takeIf { it.isShowing }?.let {
                LinkMenuHelper.getCurrentLinkMenu()?.dismiss()
                LinkMenuHelper.setCurrentLinkMenu(null)
            }
        }.onFailure {
            LinkMenuHelper.setCurrentLinkMenu(null)
            if (!Evernote.isReleaseBuild()) {
                if (Logger2.isLoggable(5, null)) {
                    Logger2.log(5, null, it, "mind map log :dismissShowingLinkMenu error")
                }
            }
        }
    }
}
