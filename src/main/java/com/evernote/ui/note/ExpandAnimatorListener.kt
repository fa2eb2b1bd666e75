/*
 * Mirrors the collapse listener for expansion. Each frame stores the animator's value as layout
 * progress and requests a layout. At progress 1 the listener is told the expansion finished and
 * the manager goes idle.
 */
package com.evernote.ui.note

import android.animation.ValueAnimator

internal class ExpandAnimatorListener(private val portraitLayoutManager: RtePortraitLayoutManager) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        portraitLayoutManager.animationProgress = animation.animatedValue as Float
        portraitLayoutManager.requestLayout()

        if (portraitLayoutManager.animationProgress == 1.0f) {
            portraitLayoutManager.listener?.onExpanded()
            portraitLayoutManager.mode = RtePortraitLayoutManager.MODE_IDLE
            portraitLayoutManager.requestLayout()
        }
    }
}
