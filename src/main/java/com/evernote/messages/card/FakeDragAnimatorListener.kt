/*
 * Ends the pager's fake drag when the driving animator ends or is cancelled, so the pager settles
 * on a page; the isFakeDragging check skips the call when no drag is active.
 */
package com.evernote.messages.card

import android.animation.Animator
import com.evernote.ui.widget.LeftSwipeViewPager

class FakeDragAnimatorListener(private val pager: LeftSwipeViewPager) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        if (pager.isFakeDragging) {
            pager.endFakeDrag()
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        if (pager.isFakeDragging) {
            pager.endFakeDrag()
        }
    }

    override fun onAnimationStart(animation: Animator) {}
}
