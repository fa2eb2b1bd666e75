/*
 * Small helpers for view animations: loading an animation resource, invalidating a view, and
 * attaching end listeners that clear each view's animation once it finishes.
 */
package com.obnevio.utils

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.AnimRes

object ViewAnimationHelper {
    @JvmStatic
    fun loadAnimation(context: Context, @AnimRes animResId: Int): Animation {
        return AnimationUtils.loadAnimation(context, animResId)
    }

    /** Redraws view, so an animation just started on it shows from the next frame. */
    @JvmStatic
    fun refresh(view: View?) {
        view?.invalidate()
    }

    @JvmStatic
    fun clearAnimationsOnEnd(vararg views: View?) {
        for (view in views) {
            // Null entries in the vararg are skipped, so callers may pass views that might not
            // exist.
            if (view == null) {
                continue
            }
            try {
                // view.animation is used as non-null; a view with no animation throws here, the
                // exception is caught and printed, and the loop goes on to the next view. This
                // listener replaces any listener already set on that animation.
                view.animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation?) {
                        view.clearAnimation()
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}
                    override fun onAnimationStart(animation: Animation?) {}
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
