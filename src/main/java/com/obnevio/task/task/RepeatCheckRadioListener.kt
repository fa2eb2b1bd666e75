/*
 * Radio-group handler whose effect depends on the activity's request code. For 21001, 28008 and
 * 29009 it recolours tv_task_check_label; for 22002 and 28100 it clears the current item view and
 * may reset the repeat value; for 24004 it rewrites the repeat end value. Any other code does
 * nothing.
 */
package com.obnevio.task.task

import android.widget.RadioGroup
import android.widget.TextView
import com.obnevio.evertask.R

internal class RepeatCheckRadioListener(
    private val activity: RepeatCheckActivity
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val textView = activity.findViewById<TextView>(R.id.tv_task_check_label)
        when (RepeatCheckActivity.getRequestCode(activity)) {
            21001, 28008, 29009 -> {
                textView?.apply {
                    // The label turns green_primary only when the checked id equals the request
                    // code plus 6; for example, code 21001 needs id 21007.
                    if (checkedId != RepeatCheckActivity.getRequestCode(activity) + 6) {
                        setTextColor(activity.resources.getColor(R.color.yxcommon_day_ff333333_5))
                    } else {
                        setTextColor(activity.resources.getColor(R.color.green_primary))
                    }
                }
            }
            22002, 28100 -> {
                activity.apply {
                    RepeatCheckActivity.clearCurrentItemView(this)
                    // Any id other than the code plus 6 (22008 for 22002) resets the repeat value.
                    if (checkedId != RepeatCheckActivity.getRequestCode(this) + 6) {
                        RepeatCheckActivity.getRepeatValue(this).reset()
                    }
                }
            }
            24004 -> {
                activity.apply {
                    RepeatCheckActivity.clearCurrentItemView(this)
                    RepeatCheckActivity.setRepeatEndValue(
                        this, when (checkedId) {
                            // A stored end above 99 is kept; otherwise the end starts at the
                            // current time.
                            24005 -> {
                                if (RepeatCheckActivity.getRepeatEndValue(this) <= 99) {
                                    System.currentTimeMillis()
                                } else RepeatCheckActivity.getRepeatEndValue(this)
                            }
                            // A stored value in 1..99 is kept; otherwise it becomes 1.
                            24006 -> {
                                if (RepeatCheckActivity.getRepeatEndValue(this) in 1..99) {
                                    RepeatCheckActivity.getRepeatEndValue(this)
                                } else 1L
                            }
                            else -> 0L
                        }
                    )
                }
            }
        }
    }

}
