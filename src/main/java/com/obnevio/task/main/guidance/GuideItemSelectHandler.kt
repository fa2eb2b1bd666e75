/*
 * Handles a tap on a guide list by toggling its selection, redrawing every row, refreshing the
 * submit button and logging a newly selected list.
 */
package com.obnevio.task.main.guidance

import com.evernote.client.tracker.Tracker

internal class GuideItemSelectHandler(private val activity: TaskGuideActivity) : (GuideTaskList) -> Unit {
    override fun invoke(taskList: GuideTaskList) {
        activity.viewModel.toggleSelection(taskList)
        activity.adapter.notifyItemRangeChanged(0, activity.adapter.itemCount)
        // The companion brought in by with supplies updateSubmitButton as an extension on the
        // activity.
        with(TaskGuideActivity) { activity.updateSubmitButton() }
        // Read after toggleSelection has run.
        if (taskList.select) {
            Tracker.trackEvent("list_guidance", "list_select", taskList.label.toString(), null)
        }
    }
}
