/*
 * Handles the return click on the rest-completed screen by posting the end state to the fragment
 * and then leaving focus.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import tomatostate.TomatoState

/**
 * 页面：已完成休息
 * 事件： 返回首页
 */

class FocusRestCompletedEndListener(private val fragment: FocusRestCompletedFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.postTomatoState(TomatoState.TOMATO_END)
        fragment.exitFocus()
    }
}
