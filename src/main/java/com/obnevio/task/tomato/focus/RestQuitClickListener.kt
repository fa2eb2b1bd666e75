/*
 * Click handler that quits the rest: it posts TOMATO_END through the fragment, then finishes it
 * through the static finishFragmentStatic helper.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import tomatostate.TomatoState

class RestQuitClickListener(private val fragment: FocusRestIngFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.postTomatoState(TomatoState.TOMATO_END)
        FocusRestIngFragment.finishFragmentStatic(fragment)
    }
}
