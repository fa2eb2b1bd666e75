/*
 * Click handler that starts TaskCustomRepeatActivity for a result under request code 25005, and
 * also sends that code as the EXTRA_DATA_REQUEST_CODE extra.
 */
package com.obnevio.task.task

import android.content.Intent
import android.view.View
import com.obnevio.task.task.model.CustomRepeatValue

internal class RepeatCheckCustomListener(
    private val activity: RepeatCheckActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.apply {
            val repeatValue: CustomRepeatValue? = RepeatCheckActivity.getRepeatValue(this)
            val customIntent = Intent(this, TaskCustomRepeatActivity::class.java)
            // The repeat_Value extra is added only when a repeat value is present.
            if (repeatValue != null) {
                customIntent.putExtra("repeat_Value", repeatValue)
            }
            customIntent.putExtra("EXTRA_DATA_REQUEST_CODE", 25005)
            startActivityForResult(customIntent, 25005)
        }
    }

}
