/*
 * Redraws the guide lists and the submit button each time the view model emits a new selection.
 */
package com.obnevio.task.main.guidance

import kotlinx.coroutines.flow.collect

class GuideTasksFlowCollector(private val activity: TaskGuideActivity) {
    suspend fun run() {
        // collect suspends for as long as the flow stays active.
        activity.viewModel.selectionFlow.collect { tasks ->
            runCatching {
                activity.adapter.setItems(tasks)
                activity.adapter.notifyItemRangeChanged(0, tasks.size)
                with(TaskGuideActivity) { activity.updateSubmitButton() }
            }
        }
    }
}
