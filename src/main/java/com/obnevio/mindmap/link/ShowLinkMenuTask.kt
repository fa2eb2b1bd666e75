/*
 * Replaces the link menu. It asks LinkMenuHelper to close any open menu and, if the fragment still
 * has a context, builds a new LinkClickMenuDialog. It stores that dialog as the current menu,
 * hands it the link event and shows it. Failures are logged outside release builds.
 */
package com.obnevio.mindmap.link

import com.evernote.Evernote
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.mindmap.MindMapFragment
import logging.Logger2

class ShowLinkMenuTask(
        private val fragment: MindMapFragment,
        private val editor: RichTextComposerCe?,
        private val event: OpenNodeLinkEvent?
) : Runnable {
    override fun run() {
        runCatching {
            LinkMenuHelper.closeLinkMenu()
            fragment.context?.let {
                LinkMenuHelper.setCurrentLinkMenu(LinkMenuHelper.LinkClickMenuDialog(fragment, editor))
                LinkMenuHelper.getCurrentLinkMenu()?.apply {
                    setLinkEvent(event)
                }?.show()
            }
        }.onFailure {
            if (!Evernote.isReleaseBuild()) {
                if (Logger2.isLoggable(5, null)) {
                    Logger2.log(5, null, it, "mind map log :showLinkClickMenu error")
                }
            }
        }
    }
}
