package com.obnevio.mindmap

import androidx.lifecycle.viewModelScope
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.obnevio.mindmap.link.LinkMenuHelper
import com.obnevio.mindmap.nodemenu.NodeClickMenu
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class MindMapToolbarStatusHandler(private val fragment: MindMapFragment) :
    (MindMapToolbarStatusEvent) -> Unit {
    override fun invoke(event: MindMapToolbarStatusEvent) {
        // Hiding the toolbar also closes any open node menu and link menu.
        if (event.hidden == true) {
            NodeClickMenu.dismiss()
            LinkMenuHelper.closeLinkMenu()
        }
        val viewModel = fragment.viewModel
        // The toolbar update runs on the main dispatcher within the view model scope, so
        // it is cancelled when the view model is cleared.
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            viewModel.updateToolbar(event)
        }
    }
}
