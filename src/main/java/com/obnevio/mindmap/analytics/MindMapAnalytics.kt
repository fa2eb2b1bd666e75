/*
 * Sends mind-map editor tracking events through Tracker, building one AnalyticsParams per event.
 * analyticsEvent fills page, label and note and user ids from the fragment before the caller's
 * block runs, so the block can override them. trackEvent runs the block first and then sets the
 * user id. The link helpers pick an action name, route it through trackEvent with a fixed page and
 * label, and then write a log line.
 */
package com.obnevio.mindmap.analytics

import com.evernote.client.tracker.Tracker
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.MindMapMode
import com.obnevio.mindmap.logMindMap
import app.tracking.TrackingParamKey

object MindMapAnalytics {

    private const val PAGE = "mindmap_editor"

    fun MindMapFragment.analyticsEvent(action: String, block: (AnalyticsParams.() -> Unit)?) {
        val params = AnalyticsParams().also {
            it.page = PAGE
        }

        val mode = viewModel.modeLiveData.value
        // Outline mode switches the page; any other mode, or a null mode, keeps mindmap_editor.
        if (mode == MindMapMode.OUTLINE) {
            params.page = "mindmap_outline"
        }
        // The label stays empty when the mode or its value is null.
        viewModel.modeLiveData.value?.value?.let {
            params.label = "mode_$it"
        }
        // Replaces the map so each event starts with only NOTE_ID (an empty string when there is
        // no guid) and USER_ID.
        params.params = HashMap()
        params.params!![TrackingParamKey.NOTE_ID] = noteGuid ?: ""
        params.addParam(TrackingParamKey.USER_ID to com.evernote.util.AppComponents.accountManager().account.userId.toString())
        // Runs last, so the block may overwrite the page, the label or any parameter.
        block?.let {
            params.it()
        }
        Tracker.trackEvent(params.page, action, params.label, params.params, null)
    }

    /** The fragment's editor event (see analyticsEvent) for callers outside this object. */
    fun trackFragmentEvent(fragment: MindMapFragment, action: String, block: (AnalyticsParams.() -> Unit)?) {
        fragment.analyticsEvent(action, block)
    }

    fun trackEvent(action: String, block: AnalyticsParams.() -> Unit) {
        val params = AnalyticsParams()
        params.block()
        // Added after the block, so this USER_ID replaces any that the block set.
        params.addParam(TrackingParamKey.USER_ID to com.evernote.util.AppComponents.accountManager().account.userId.toString())
        Tracker.trackEvent(params.page, action, params.label, params.params, null)
    }

    fun trackSelectLink(isMindMap: Boolean, link: Boolean, noteId: String) {
        logEditorAction(isMindMap, if (link) "click_select_note_link" else "click_select_external_link", noteId)
    }

    fun trackQuickLookLink(isMindMap: Boolean, link: Boolean, noteId: String) {
        logEditorAction(isMindMap, if (link) "click_quick_look_note_link" else "click_quick_look_external_link", noteId)
    }

    private fun logEditorAction(isMindMap: Boolean, action: String, noteId: String) {
        if (isMindMap) {
            trackEvent(action) {
                this.page = PAGE
                this.label = "mode_mindmap"
                addParam(TrackingParamKey.USER_ID to com.evernote.util.AppComponents.accountManager().account.userId.toString())
                addParam(TrackingParamKey.NOTE_ID to noteId)
            }.also {
                logMindMap("mindMapEditorAnalytics action:$action  _label:${"mode_mindmap"}  noteId:$noteId")
            }
        } else {
            trackEvent(action) {
                this.page = "mode_outline"
                this.label = "mode_outline"
                addParam(TrackingParamKey.USER_ID to com.evernote.util.AppComponents.accountManager().account.userId.toString())
                addParam(TrackingParamKey.NOTE_ID to noteId)
            }.also {
                logMindMap("outLineEditorAnalytics action:$action  _label:${"mode_outline"}  noteId:$noteId")
            }
        }

    }
}
