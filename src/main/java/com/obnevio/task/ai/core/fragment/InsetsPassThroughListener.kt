/*
 * Window insets listener that returns the insets it receives unchanged and consumes none of them.
 */
package com.obnevio.task.ai.core.fragment

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * 不拦截 Insets，原样返回。
 */
internal object InsetsPassThroughListener : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        return insets
    }
}
