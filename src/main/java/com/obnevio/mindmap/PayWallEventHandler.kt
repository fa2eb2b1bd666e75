/*
 * Turns a paywall event from the editor into a paywall dialog. The event type string picks the
 * paywall kind, and the dialog is shown through the fragment's parent fragment manager together
 * with the note id.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.MindMapPayWallEvent
import com.obnevio.mindmap.paywall.MindMapPayWall

internal class PayWallEventHandler(private val fragment: MindMapFragment) : (MindMapPayWallEvent) -> Unit {
    override fun invoke(event: MindMapPayWallEvent) {
        // Any other type string is ignored.
        when (event.type) {
            "nodeLimit" -> {
                MindMapPayWall.showPayWall(
                    fragment.parentFragmentManager,
                    MindMapPayWall.Type.NODE_OVER,
                    MindMapFragment.getNoteId(fragment)
                )
            }
            "outlineMode" -> {
                MindMapPayWall.showPayWall(
                    fragment.parentFragmentManager,
                    MindMapPayWall.Type.OUTLINE_MODE,
                    MindMapFragment.getNoteId(fragment)
                )
            }
        }
    }
}
