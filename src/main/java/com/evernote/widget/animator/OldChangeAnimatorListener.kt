/*
 * Listener for the old holder's side of a change animation: it reports start and finish with true
 * and drops the holder from changeAnimations.
 */
package com.evernote.widget.animator

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator

internal class OldChangeAnimatorListener(
        private val animator: BaseItemAnimator,
        private val changeInfo: BaseItemAnimator.ChangeInfo,
        private val viewAnimator: ViewPropertyAnimator,
        private val view: View
) : BaseItemAnimator.ViewAnimatorListener() {

    override fun onAnimationStart(animator: Animator) {
        this.animator.dispatchChangeStarting(changeInfo.oldHolder, true)
    }

    override fun onAnimationEnd(animator: Animator) {
        viewAnimator.setListener(null)
        view.alpha = 1f
        view.translationX = 0f
        view.translationY = 0f
        this.animator.dispatchChangeFinished(changeInfo.oldHolder, true)
        // A null oldHolder skips the removal, but dispatchFinishedWhenDone still runs.
        changeInfo.oldHolder?.let { this.animator.changeAnimations.remove(it) }
        this.animator.dispatchFinishedWhenDone()
    }
}
