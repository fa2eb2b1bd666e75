/*
 * Switch that stays put under touch: toggle is empty, so clicks change nothing, and move events
 * skip Switch's drag handling.
 */
package com.obnevio.task.calendar.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.Switch

/**
 * <p>
 * 自定义一个Switch
 */
class NoToggleSwitch(context: Context, attrs: AttributeSet)
    : Switch(context, attrs) {

    override fun toggle() {}// 空实现, 点击时无动作

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.actionMasked
        // Returns move, here always true, consuming the event.
        val move = action == MotionEvent.ACTION_MOVE

        // 排除拖动时间的响应

        return if (!move) super.onTouchEvent(ev) else move
    }
}
