/*
 * A ViewPager that acts as its own lifecycle owner, driving its registry through the shared
 * ViewLifecycleHelper on attach and on visibility changes. Both visibility callbacks pass the
 * value through effectiveVisibility, so the helper sees VISIBLE only when the whole view chain and
 * its window are visible. Only the Context constructor exists, so subclasses are created in code.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.viewpager.widget.ViewPager

open class LifecycleViewPager : ViewPager, ViewLifecycleOwner {

    override val lifecycleRegistry = LifecycleRegistry(this)

    constructor(context: Context) : super(context)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ViewLifecycleOwner.ViewLifecycleHelper.observeAttachState(this, this)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        ViewLifecycleOwner.ViewLifecycleHelper.setLifecycleVisible(this, effectiveVisibility(visibility))
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        ViewLifecycleOwner.ViewLifecycleHelper.setLifecycleVisible(this, effectiveVisibility(visibility))
    }

    /**
     * VISIBLE is reported as INVISIBLE when the pager is not actually shown, because it or an
     * ancestor is hidden or it is detached, or when its window is not visible. Other values pass
     * through unchanged. E.g. a VISIBLE pager inside a GONE parent reports INVISIBLE.
     */
    private fun effectiveVisibility(visibility: Int): Int =
        if (visibility == View.VISIBLE && (!isShown || windowVisibility != View.VISIBLE)) View.INVISIBLE else visibility
}
