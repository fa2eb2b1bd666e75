/*
 * Click handler that posts TOMATO_END through the completed-focus fragment and then asks that
 * fragment to finish its host activity.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import tomatostate.TomatoState

class FocusEndClickListener(private val fragment: FocusCompletedFragment) : View.OnClickListener {

        override fun onClick(v: View) {
            fragment.postTomatoState(TomatoState.TOMATO_END)
            fragment.finishHostActivity()
        }
    }
