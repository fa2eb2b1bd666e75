package com.evernote.ui.skittles

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.obnevio.common.views.CreateNoteView

/**
 * Ends a slide of the quick-note bar: the moved view keeps its new place and the create-note
 * view lays itself out again for it.
 */
internal class SlideListener(
    private val controller: SkittlesController,
    private val view: View,
    private val notifyView: CreateNoteView?
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        view.animate().setListener(null)
        notifyView?.requestLayout()
    }
}
