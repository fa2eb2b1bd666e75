/*
 * A plain View that acts as its own lifecycle owner. On attach it hands itself to
 * ViewLifecycleHelper.observeAttachState, and on every window visibility change it passes the raw
 * value to setLifecycleVisible, so the registry follows whatever state those helpers set.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry

open class LifecycleView : View, ViewLifecycleOwner {

    override val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Both shorter constructors chain to the three-argument one with null attributes and style 0.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ViewLifecycleOwner.ViewLifecycleHelper.observeAttachState(this, this)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        ViewLifecycleOwner.ViewLifecycleHelper.setLifecycleVisible(this, visibility)
    }
}
