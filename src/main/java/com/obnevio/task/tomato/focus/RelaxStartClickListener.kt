/*
 * Click handler that starts the rest after a focus round. It logs the event and posts
 * TOMATO_REST_ING through the fragment and, when present, through its view model. It then saves
 * now as the start time, which FocusRestIngFragment uses in that state to measure elapsed rest.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.task.tomato.getTomatoCurrentSp
import com.obnevio.task.tomato.saveTomatoCurrentSp
import tomatostate.TomatoState

class RelaxStartClickListener(private val fragment: FocusCompletedFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        Tracker.trackEvent("tomato_focus", "relax_start", " ", null)
        fragment.postTomatoState(TomatoState.TOMATO_REST_ING)
        fragment.viewModel?.postTomatoState(TomatoState.TOMATO_REST_ING)
        getTomatoCurrentSp().apply {
            tomatoStartTime = System.currentTimeMillis()
            tomatoIsStartIng = true
            saveTomatoCurrentSp(this)
        }
    }
}
