/*
 * Runnable that shows a tip once: the first run inflates the tip stub and wires its close button
 * to hide the tip layout, and later runs do nothing.
 */
package com.evernote.task.ui.activity

import android.view.View
import android.view.ViewStub
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.obnevio.evertask.R
import com.obnevio.task.util.TaskTipUtils

internal class TomatoTipRunnable(private val activity: TaskHomeActivity) : Runnable {
    override fun run() {
        if (!TaskTipUtils.isTomatoBgmMainTipShown()) {
            // The flag is recorded before inflating, so even a failed inflate keeps the tip from
            // being tried again.
            TaskTipUtils.setTomatoBgmMainTipShown()
            val stub =
                activity.findViewById<ViewStub>(R.id.vs_tomato_tip)
                    .inflate()
            stub?.findViewById<View>(R.id.iv_tip_close)?.setOnClickListener {
                activity.findViewById<ConstraintLayout>(R.id.layout_tomato_tip_main)?.isVisible =
                    false
            }
        }
    }
}
