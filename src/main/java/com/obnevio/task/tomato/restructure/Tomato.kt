/*
 * Base FrameLayout for each state screen; TomatoFragment2 adds one to its root and calls render on
 * it right after.
 */
package com.obnevio.task.tomato.restructure

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class Tomato @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    open fun render() {

    }
}
