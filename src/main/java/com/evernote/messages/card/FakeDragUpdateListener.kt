/*
 * Turns an animator's running total into per-frame fake-drag steps for the pager.
 */
package com.evernote.messages.card

import android.animation.ValueAnimator
import com.evernote.ui.widget.LeftSwipeViewPager

class FakeDragUpdateListener(private val pager: LeftSwipeViewPager) : ValueAnimator.AnimatorUpdateListener {
    private var lastFakeDragDx: Int = 0

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        if (pager.isFakeDragging && pager.canSwipeForward()) {
            val dragBy = valueAnimator.animatedValue as Int
            // animatedValue is cumulative, so only the change since the last frame is dragged. For
            // example, values 120 then 200 drag by -120 then -80; the sign is flipped so the pager
            // moves toward the next page.
            val dx = dragBy - lastFakeDragDx
            lastFakeDragDx = dragBy
            pager.fakeDragBy((-dx).toFloat())
        }
    }
}
