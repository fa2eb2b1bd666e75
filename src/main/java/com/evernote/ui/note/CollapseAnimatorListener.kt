/*
 * Drives the collapse animation one frame at a time. Each update copies the animator's value into
 * the layout manager's progress and requests a layout. When progress reaches 0, the pivot item is
 * handed to the listener's remove and the manager returns to idle.
 */
package com.evernote.ui.note

import android.animation.ValueAnimator

internal class CollapseAnimatorListener(private val portraitLayoutManager: RtePortraitLayoutManager) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        portraitLayoutManager.animationProgress = animation.animatedValue as Float
        portraitLayoutManager.requestLayout()

        // The exact comparison holds because a ValueAnimator's last frame reports its end value,
        // which is 0 for a collapse.
        if (portraitLayoutManager.animationProgress == 0.0f) {
            portraitLayoutManager.listener?.remove(portraitLayoutManager.pivotIndex)
            portraitLayoutManager.animationProgress = 1f
            portraitLayoutManager.mode = RtePortraitLayoutManager.MODE_IDLE
            portraitLayoutManager.requestLayout()
        }
    }
}
