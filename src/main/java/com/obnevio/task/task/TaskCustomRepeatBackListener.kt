/*
 * Click handler that calls onBackPressed on its TaskCustomRepeatActivity for any clicked view.
 */
package com.obnevio.task.task

import android.view.View

internal class TaskCustomRepeatBackListener(
    private val activity: TaskCustomRepeatActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.onBackPressed()
    }

}
