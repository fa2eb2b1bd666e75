/*
 * Listener for the new holder's side of a change animation: it reports start and finish with false
 * and drops the holder from changeAnimations.
 */
package com.evernote.widget.animator

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator

internal class NewChangeAnimatorListener(
        private val animator: BaseItemAnimator,
        private val changeInfo: BaseItemAnimator.ChangeInfo,
        private val viewAnimator: ViewPropertyAnimator,
        private val view: View
) : BaseItemAnimator.ViewAnimatorListener() {

    override fun onAnimationStart(animator: Animator) {
        this.animator.dispatchChangeStarting(changeInfo.newHolder, false)
    }

    override fun onAnimationEnd(animator: Animator) {
        viewAnimator.setListener(null)
        // Alpha 1 and zero translation are restored whether the animation completed or was
        // cancelled, so a recycled view is not left faded or shifted.
        view.alpha = 1f
        view.translationX = 0f
        view.translationY = 0f
        this.animator.dispatchChangeFinished(changeInfo.newHolder, false)
        changeInfo.newHolder?.let { this.animator.changeAnimations.remove(it) }
        this.animator.dispatchFinishedWhenDone()
    }
}
