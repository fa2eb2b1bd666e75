/*
 * Opens TaskActivity for a tapped quadrant. It passes a trimmed copy of the item plus the current
 * filter type and task list title and guid as extras, with tracking calls before and after.
 */
package com.obnevio.task.matrix

import app.util2.Utils
import com.obnevio.task.TaskActivity
import com.obnevio.task.matrix.model.MatrixItem
import navigation.IntentHelper

/**
 * 点击四象限列表的处理
 */
class QuadrantItemClickHandler(private val fragment: MatrixFragment) : (MatrixItem) -> Unit {
    override fun invoke(matrixItem: MatrixItem) {
        Utils.trackEventWithPriority("priority", "quadrant_click", "", matrixItem.priorityLevel)
        val context = fragment.requireContext()
        // Filter and list values are read at tap time, so the new screen opens with whatever
        // filter is active at that moment.
        val filterType = fragment.viewModel.currentFilterType
        val taskListGuid = fragment.viewModel.taskListGuid
        val taskListTitle = fragment.viewModel.taskListTitle
        // The copy keeps priorityLevel, sortIndex and taskSortType but swaps the fourth
        // constructor value for an empty list, so that content is not placed in the intent extra.
        val item = matrixItem.copy(
            matrixItem.priorityLevel,
            matrixItem.sortIndex,
            matrixItem.taskSortType,
            emptyList()
        )
        context.startActivity(
            IntentHelper.createIntent(
                context,
                TaskActivity::class.java,
                arrayOf<Pair<String, Any?>>(
                    "task_matrix_extra" to item,
                    "task_filter_extra" to filterType,
                    "task_list_title_extra" to taskListTitle,
                    "task_list_guid_extra" to taskListGuid
                )
            )
        )
        // This second call uses "quadrant_page" as its first argument, not "priority", and passes
        // the tapped item's priority level.
        Utils.trackEventWithPriority(
            "quadrant_page",
            "show",
            "",
            matrixItem.priorityLevel
        )
    }
}
