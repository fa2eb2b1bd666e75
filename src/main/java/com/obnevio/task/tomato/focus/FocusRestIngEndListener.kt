/*
 * Handles the end-rest click on the resting screen. It runs the fragment's static start-or-finish
 * step first, then logs an event, then posts the rest-finished state.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import com.evernote.client.tracker.Tracker
import tomatostate.TomatoState

/**
 * 页面：休息中
 * 事件：结束休息
 */
class FocusRestIngEndListener(private val fragment: FocusRestIngFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        FocusRestIngFragment.startOrFinishTomatoStatic(fragment)
        Tracker.trackEvent("tomato_focus", "relax_end", " ", null)
        fragment.postTomatoState(TomatoState.TOMATO_REST_FINISHED)
    }
}
