/*
 * Window-insets callback that sets the bottom padding of the activity's container from the
 * navigation-bar insets, keeps the other padding as it was, and returns the insets unchanged.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import android.widget.FrameLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.obnevio.evertask.R

class NavigationInsetsListener(private val activity: FocusActivity) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        insets.getInsets(WindowInsetsCompat.Type.statusBars())
        val infoStatus = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        // Bottom minus top of the navigation-bar insets; for example, bottom 126 and top 0 give
        // 126 px of padding.
        val paddingBottom = infoStatus.bottom-infoStatus.top
       activity.findViewById<FrameLayout>(R.id.container).run {
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
        return insets
    }
}
