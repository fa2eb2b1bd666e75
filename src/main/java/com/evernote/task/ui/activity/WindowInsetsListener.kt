/*
 * Turns system-bar insets into margins: the status bar height becomes the main frame's top margin
 * and the navigation bar height becomes the bottom tab bar's bottom margin. The insets are
 * returned unchanged for further handling.
 */
package com.evernote.task.ui.activity

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.obnevio.evertask.R
import com.obnevio.task.main.view.tab.BottomTabView

internal class WindowInsetsListener(private val activity: TaskHomeActivity) :
    OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val topInset = insets
            .getInsets(WindowInsetsCompat.Type.statusBars()).top
        val bottomInset = insets
            .getInsets(WindowInsetsCompat.Type.navigationBars()).let {
                // Bottom minus top of the navigation-bar insets, e.g. bottom 48 and top 0 give a
                // 48 px margin.
                it.bottom - it.top
            }
        // Push the content below the status bar and the tab bar above the navigation bar
        activity.findViewById<View>(R.id.main_frame).also {
            val lp = (it.layoutParams as ViewGroup.MarginLayoutParams)
                .apply { topMargin = topInset }
            // Reassigning layoutParams requests a new layout, so the changed margin takes effect.
            it.layoutParams = lp
        }
        activity.findViewById<BottomTabView>(R.id.task_main_tab)
            .also {
                val lp = (it.layoutParams as ViewGroup.MarginLayoutParams)
                    .apply { bottomMargin = bottomInset }
                it.layoutParams = lp
            }
        return insets
    }
}
