/*
 * Shows the node click menu at a position given in unscaled page units, multiplying each value by
 * the web view's scale before placing the popup. While the menu is open, a view layer is made
 * visible, and the popup's dismiss listener hides it again.
 */
package com.obnevio.mindmap

import android.widget.PopupWindow
import com.evernote.Evernote
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.mindmap.nodemenu.NodeClickMenu
import logging.Logger2

class NodeMenuRunnable(
    private val fragment: MindMapFragment,
    private val left: Double?,
    private val top: Double?,
    private val width: Double?,
    private val enabled: Boolean?
) : Runnable {
    override fun run() {
        // A missing coordinate or width ends the call silently, but a null enabled is passed on
        // unchanged.
        if (left == null || top == null || width == null) {
            return
        }
        val richTextComposerNest: RichTextComposerCe? = fragment.composer
        val nestedWebView = richTextComposerNest?.webView
        if (null != nestedWebView) {
            val msg = "click node: left-${left};top-${top}"
            // Debug logging is skipped in public builds
            if (!Evernote.isPublicBuild()) {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "[SCAN_PEN] - mind map log :$msg")
                }
            }
            // For example, left 100 at scale 2.0 places the menu at 200.
            NodeClickMenu.showNodeClickMenu(
                nestedWebView,
                fragment.composer,
                left * nestedWebView.scale,
                top * nestedWebView.scale,
                width * nestedWebView.scale,
                enabled,
                PopupWindow.OnDismissListener { MindMapFragment.setViewLayerVisible(fragment, false) }
            )
            MindMapFragment.setViewLayerVisible(fragment, true)
        }
    }
}
