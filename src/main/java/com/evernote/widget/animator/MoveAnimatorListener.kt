/*
 * Listener for one item's move in BaseItemAnimator: it reports start and finish for the holder and
 * drops it from moveAnimations when done.
 */
package com.evernote.widget.animator

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.recyclerview.widget.RecyclerView

internal class MoveAnimatorListener(
        private val animator: BaseItemAnimator,
        private val holder: RecyclerView.ViewHolder,
        private val deltaX: Int,
        private val view: View,
        private val deltaY: Int,
        private val viewAnimator: ViewPropertyAnimator
) : BaseItemAnimator.ViewAnimatorListener() {

    override fun onAnimationStart(animator: Animator) {
        this@MoveAnimatorListener.animator.dispatchMoveStarting(holder)
    }

    /**
     * Only axes that moved are reset, and zero translation puts the view at its laid-out position;
     * onAnimationEnd still follows a cancel and does the bookkeeping.
     */
    override fun onAnimationCancel(animator: Animator) {
        if (deltaX != 0) {
            view.translationX = 0f
        }
        if (deltaY != 0) {
            view.translationY = 0f
        }
    }

    override fun onAnimationEnd(animator: Animator) {
        // View.animate() returns the same animator for a view, so clearing the listener keeps it
        // from firing for later animations of that view.
        viewAnimator.setListener(null)
        this@MoveAnimatorListener.animator.dispatchMoveFinished(holder)
        this@MoveAnimatorListener.animator.moveAnimations.remove(holder)
        this@MoveAnimatorListener.animator.dispatchFinishedWhenDone()
    }
}
