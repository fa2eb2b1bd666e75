/*
 * A HorizontalScrollView that reports each scroll-position change to one optional listener,
 * passing itself with the new and old x and y offsets. setScrollViewListener replaces any earlier
 * listener. With none set, only the base class handles the change.
 */
package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * Observable ScrollView supports scrolled callback
 */
class ObservableHorizontalScrollView: HorizontalScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // The base handling runs first; the listener then gets the same four values unchanged.
        scrollViewListener?.onScrolled(this, l, t, oldl, oldt)
    }

    private var scrollViewListener: ScrollViewListener? = null

    fun setScrollViewListener(scrollViewListener: ScrollViewListener) {
        this.scrollViewListener = scrollViewListener
    }

    interface ScrollViewListener {
        fun onScrolled(scrollView: ObservableHorizontalScrollView, x: Int, y: Int, oldX: Int, oldY: Int)
    }
}
