/*
 * Sets the view's top margin to the status bar inset and its bottom margin to the navigation bar
 * inset each time insets arrive.
 */
package com.obnevio.task.main.guidance

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

object GuideInsetsListener : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {

        val statusBarInset = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        val statusBarHeight = statusBarInset.top

        val navInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        // Top is subtracted from bottom, so a bar reporting bottom 48 and top 0 gives a 48 pixel
        // margin.
        val navBarHeight = navInset.bottom - navInset.top

        // Throws ClassCastException unless the view's layout params support margins.
        val params = v.layoutParams as ViewGroup.MarginLayoutParams

        params.topMargin = statusBarHeight
        params.bottomMargin = navBarHeight
        v.layoutParams = params

        // Returned unconsumed, so views further down still receive the same insets.
        return insets
    }
}
