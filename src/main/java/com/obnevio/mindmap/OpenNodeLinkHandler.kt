package com.obnevio.mindmap

import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.obnevio.mindmap.link.LinkMenuHelper
import com.obnevio.mindmap.link.ShowLinkMenuTask

class OpenNodeLinkHandler(private val fragment: MindMapFragment) :
    (OpenNodeLinkEvent) -> Unit {
    override fun invoke(event: OpenNodeLinkEvent) {
        // In edit mode the link menu is shown on the UI thread; otherwise the link opens
        // at once.
        if (fragment.isInEditMode()) {
            fragment.requireActivity().runOnUiThread(
                ShowLinkMenuTask(
                    fragment,
                    MindMapFragment.getComposer(fragment),
                    event
                )
            )
        } else {
            LinkMenuHelper.openLink(fragment, event, MindMapFragment.getComposer(fragment))
        }
    }
}
