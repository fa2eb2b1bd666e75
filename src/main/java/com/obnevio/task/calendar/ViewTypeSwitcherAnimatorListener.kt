/*
 * Makes the view-type switcher container visible as soon as the attached animation starts, so it
 * can be seen throughout; end, cancel and repeat do nothing.
 */
package com.obnevio.task.calendar

import android.animation.Animator
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.obnevio.evertask.R

class ViewTypeSwitcherAnimatorListener(private val fragment: CalendarFragment) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
        fragment.requireView().findViewById<LinearLayout>(R.id.view_type_switcher_container).isVisible = true
    }
}
