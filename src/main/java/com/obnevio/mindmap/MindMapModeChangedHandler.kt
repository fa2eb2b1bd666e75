/*
 * Handles a mode-changed event on the main thread within the fragment's lifecycle scope. It
 * updates the view model's mode, saves the mode for this account and note, records a "show"
 * analytics event for the mindmap page, then refreshes the fragment's theme.
 */
package com.obnevio.mindmap

import androidx.lifecycle.lifecycleScope
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.obnevio.mindmap.analytics.MindMapAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MindMapModeChangedHandler(private val fragment: MindMapFragment) :
    (MindMapModeChangedEvent) -> Unit {
    override fun invoke(event: MindMapModeChangedEvent) {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.viewModel.setMode(event.mode)
            // Only "mindmap", in any case, maps to MIND; any other string is saved as OUTLINE.
            val newMode = if ("mindmap".equals(
                    event.mode,
                    ignoreCase = true
                )
            ) MindMapMode2.MIND
            else MindMapMode2.OUTLINE
            val context = fragment.requireContext()
            saveMindMapMode(context, fragment.account, MindMapFragment.getNoteId(fragment), newMode)
            MindMapAnalytics.trackFragmentEvent(fragment, "show") {
                page = "mindmap"
            }
            MindMapFragment.refreshTheme(fragment)
        }
    }
}
