package com.evernote.task.ui.fragment

import com.github.florent37.viewtooltip.ViewTooltip
import com.obnevio.evertask.R

/**
 * After the first-run guide: points at the "add list" button of the task home with a tooltip that
 * hides itself.
 */
internal class AddTaskListGuideRunnable(private val fragment: TaskHomeFragment) : Runnable {
    override fun run() {
        val activity = fragment.activity ?: return
        val anchor = fragment.view?.findViewById<android.view.View>(R.id.tv_add_list) ?: return
        ViewTooltip.on(activity, anchor)
            .position(ViewTooltip.Position.BOTTOM)
            .text(fragment.getString(R.string.task_list))
            .autoHide(true, 3000L)
            .show()
    }
}
