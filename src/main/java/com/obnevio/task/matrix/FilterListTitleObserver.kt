/*
 * Collects the view model's filterTitleFlow and writes the second component of each value, the
 * task list title, into btn_task_list_filter. The first component is ignored.
 */
package com.obnevio.task.matrix

import android.widget.TextView
import com.obnevio.evertask.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * 四象限列表筛选条件文字显示Flow
 */
class FilterListTitleObserver(private val fragment: MatrixFragment) {
    suspend fun observe(scope: CoroutineScope) {
        fragment.viewModel.filterTitleFlow.collectLatest { (_, taskListTitle) ->
            fragment.requireView().findViewById<TextView>(R.id.btn_task_list_filter).text =
                taskListTitle
        }
    }
}
