/*
 * On each animation frame, moves the fragment container and the upgrade mask together to the
 * animated value plus the switcher height; for example, a height of 120 and a value of -120 put
 * both at 0.
 */
package com.obnevio.task.calendar

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.obnevio.evertask.R

internal class FragmentTranslationUpdateListener(
    private val fragment: CalendarFragment
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val transY = animation.animatedValue as Float
        val translateY = fragment.switcherHeight + transY
        fragment.requireView().findViewById<FrameLayout>(R.id.fragment_container).translationY = translateY
        fragment.upgradeMaskView?.translationY = translateY
    }
}
