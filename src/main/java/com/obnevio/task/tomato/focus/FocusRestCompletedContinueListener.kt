/*
 * Handles the continue click on the rest-completed screen. It logs an event, writes the current
 * time and a started flag into the saved current tomato record, then posts the start state.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.task.tomato.getTomatoCurrentSp
import com.obnevio.task.tomato.saveTomatoCurrentSp
import tomatostate.TomatoState

/**
 * 页面：已完成休息
 * 事件：继续专注
 */

class FocusRestCompletedContinueListener(private val fragment: FocusRestCompletedFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        Tracker.trackEvent("tomato_focus", "focus_continue_start", " ", null)
        val sp = getTomatoCurrentSp()
        sp.tomatoStartTime = System.currentTimeMillis()
        sp.tomatoIsStartIng = true
        saveTomatoCurrentSp(sp)

        fragment.postTomatoState(TomatoState.TOMATO_START)
        // This second post is skipped when the fragment's viewModel is null.
        fragment.viewModel?.postTomatoState(TomatoState.TOMATO_START)
    }
}
