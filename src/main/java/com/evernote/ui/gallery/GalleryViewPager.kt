package com.evernote.ui.gallery

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * The gallery's pager. Finds the page view of a position through the [GalleryViewHolder2] in each
 * page's tag, and ignores the touch errors zoomable pages can cause while pinching.
 */
class GalleryViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /** The page view showing [position], or null while that page is not instantiated. */
    fun getPageView(position: Int): View? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val holder = child.tag as? GalleryViewHolder2 ?: continue
            if (holder.position == position) return child
        }
        return null
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = try {
        super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean = try {
        super.onTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        false
    }
}
