/*
 * Posts a NodeMenuRunnable built from the click's position, width and canCut flag to the fragment
 * activity's UI thread.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.NodeClickEvent

class NodeClickHandler(private val fragment: MindMapFragment) : (NodeClickEvent) -> Unit {
    override fun invoke(event: NodeClickEvent) {
        fragment.requireActivity().runOnUiThread(
            NodeMenuRunnable(
                fragment,
                event.x, event.y, event.width, event.canCut
            )
        )
    }
}
