/*
 * Reports the touch state of a frame layout to a registered ChangeListener, setting userTouched
 * and notifying the listener for each dispatched event before normal dispatch to children
 * continues.
 */
package com.obnevio.vip.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import app.listener.ChangeListener

class AdFrameLayout : FrameLayout {
    /**
     * This flag changes only while a listener is set. It is true from ACTION_DOWN until the next
     * event.
     */
    var userTouched: Boolean = false
    private var onUserTouchListener: ChangeListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        onUserTouchListener?.apply {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    userTouched = true
                    onStateChanged(true)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
                    userTouched = false
                    onStateChanged(false)
                }

                else -> {
                    // Any other action, such as ACTION_MOVE, also clears the flag, so it stays
                    // true only between a down and the next event.
                    userTouched = false
                    onStateChanged(false)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    fun setOnUserTouchListener(listener: ChangeListener?) {
        onUserTouchListener = listener
    }
}
