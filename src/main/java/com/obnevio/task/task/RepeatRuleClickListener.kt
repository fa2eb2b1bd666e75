/*
 * Opens the repeat-end chooser with the current end style and, for styles 1 and 2, the stored end
 * value parsed as a number.
 */
package com.obnevio.task.task

import android.view.View

/**
 * 打开重复结束类型选择器
 */
internal class RepeatRuleClickListener(private val activity: TaskSetUpActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val type = if (activity.taskRule.repeatEndStyle == 1
                || activity.taskRule.repeatEndStyle == 2) {
            // A value that fails to parse is logged and sent as 0, e.g. "abc" becomes 0L.
            try {
                activity.taskRule.repeatEndValue.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
                0L
            }
        } else 0L

        RepeatCheckActivity.startActivityForResultCompat(activity,
                RepeatCheckActivity.createRepeatEndIntent(activity, type, activity.taskRule.repeatEndStyle), 24004)
    }
}
