/*
 * Insets callback that moves the view's content below the status bar by setting its top padding to
 * the status-bar height, then returns the insets unchanged.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

object StatusBarInsetsListener : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        //获取状态栏高度
        val statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        //获取是否存在 statusBar
        val isVisible = insets.isVisible(WindowInsetsCompat.Type.statusBars())
        // Only a visible bar changes anything, and then left, right and bottom padding are set to
        // 0. A hidden bar leaves the padding untouched.
        if (isVisible) {
            v.setPadding(0, statusBar.top, 0, 0)
        }
        return insets
    }
}
