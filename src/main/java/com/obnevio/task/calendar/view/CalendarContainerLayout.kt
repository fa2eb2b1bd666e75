package com.obnevio.task.calendar.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

class CalendarContainerLayout : ConstraintLayout {
    var btnView: View? = null
    var onTouchListener: (() -> Unit)? = null
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP) {
            // The button's rect is in window coordinates, so the touch is moved there too.
            val origin = IntArray(2)
            getLocationInWindow(origin)
            val x = ev.x.toInt() + origin[0]
            val y = ev.y.toInt() + origin[1]
            val rect = Rect()
            // With no btnView, or one that is not visible, the rect stays empty and every release
            // notifies the listener.
            btnView?.getGlobalVisibleRect(rect)
            // A release outside the button's visible area notifies the listener
            if (!rect.contains(x, y)) {
                onTouchListener?.invoke()
            }
        }
        // The event is always passed on, so the listener only observes and never consumes the
        // touch.
        return super.dispatchTouchEvent(ev)
    }
}
