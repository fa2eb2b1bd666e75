/*
 * Click handler for skipping the rest after a completed focus round. It logs the skip, then either
 * starts the next round or finishes the rest, depending on autoStartNext. Starting posts
 * TOMATO_START to the view model and saves a fresh start time with the starting flag set.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.task.tomato.getTomatoCurrentSp
import com.obnevio.task.tomato.saveTomatoCurrentSp
import tomatostate.TomatoState

class RelaxSkipClickListener(private val fragment: FocusCompletedFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        Tracker.trackEvent("tomato_focus", "relax_skip", " ", null)
        if (fragment.autoStartNext) {
            fragment.viewModel?.postTomatoState(TomatoState.TOMATO_START)
            getTomatoCurrentSp().apply {
                tomatoStartTime = System.currentTimeMillis()
                tomatoIsStartIng = true
                saveTomatoCurrentSp(this)
            }
        } else {
            fragment.viewModel?.postTomatoState(TomatoState.TOMATO_REST_FINISHED)
        }
        // This post happens in both branches. If viewModel is null, it is the only state posted.
        fragment.postTomatoState(TomatoState.TOMATO_REST_FINISHED)
    }
}
