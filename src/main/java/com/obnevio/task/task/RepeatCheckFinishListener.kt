/*
 * Click handler that calls RepeatCheckActivity.showNumberInput on its activity whenever any view
 * is clicked.
 */
package com.obnevio.task.task

import android.view.View

internal class RepeatCheckFinishListener(
    private val activity: RepeatCheckActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.apply {
            RepeatCheckActivity.showNumberInput(this)
        }
    }

}
