/*
 * Click handler that calls onBackPressed on its RepeatCheckActivity for any clicked view.
 */
package com.obnevio.task.task

import android.view.View

internal class RepeatCheckBackListener(
    private val activity: RepeatCheckActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.onBackPressed()
    }

}
