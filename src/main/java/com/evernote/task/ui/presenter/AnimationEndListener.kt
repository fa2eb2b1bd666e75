/*
 * Forwards the end of a pulse animation to its controller, which runs the callback only while the
 * fragment is attached.
 */
package com.evernote.task.ui.presenter

import android.animation.Animator
import anim.AnimationEndListener2

internal class AnimationEndListener(private val controller: ClickPulseController) : AnimationEndListener2() {
    override fun onAnimationEnd(animation: Animator) {
        controller.invokeIfAttached()
    }
}
