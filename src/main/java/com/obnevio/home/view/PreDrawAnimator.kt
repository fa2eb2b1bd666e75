/*
 * Runs once, on the first frame after layout. If the card row is wider than its FrameLayout
 * parent, it slides the row left by the overflow and back to hint that it scrolls. It then stores
 * the start of the current UTC day under the header's key, which the header's 24-hour check reads.
 */
package com.obnevio.home.view

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.evernote.AppPreferences2

class PreDrawAnimator(private val headerView: HomeHeaderView, private val container: LinearLayout) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        val width = container.width
        // The container's parent must be a FrameLayout for this cast to succeed.
        val scrollWidth = (container.parent as FrameLayout).width

        // Example: a row 1400 px wide in a 1080 px parent gives dX = 320, so the row slides to
        // -320.
        val dX = width - scrollWidth
        if (dX > 0) {
            val show = ObjectAnimator.ofFloat(container, View.TRANSLATION_X, 0f, -dX.toFloat())
            val hide = ObjectAnimator.ofFloat(container, View.TRANSLATION_X, -dX.toFloat(), 0f)
            show.duration = 700
            // Both animators start at once. The show slide runs from 2000 to 2700 ms and the hide
            // slide from 3000 to 3700 ms, so the row rests shifted for 300 ms.
            show.startDelay = 2000
            hide.duration = 700
            hide.startDelay = 3000
            show.start()
            hide.start()
            val oneDayMills = 24 * 60 * 60 * 1000
            // Rounds down to a multiple of 86,400,000 ms since the epoch, which is midnight UTC of
            // the current day.
            val currentTimeMills = System.currentTimeMillis() - System.currentTimeMillis() % oneDayMills

            // Written only when the row overflowed. Without overflow, the next header construction
            // checks again.
            AppPreferences2.getDefaultPreferences().edit().putLong(headerView.getAnimTimeKey(), currentTimeMills).apply()
        }
        // Removing the listener limits the hint to one frame per header. Returning true lets that
        // frame draw.
        container.viewTreeObserver.removeOnPreDrawListener(this)
        return true
    }
}
