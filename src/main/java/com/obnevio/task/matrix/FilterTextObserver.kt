/*
 * Keeps the btn_task_filter label in step with filterTypeFlow, turning each filter code into a
 * string resource. It uses the same 1 to 6 codes that FilterClickListener maps to tracking labels.
 */
package com.obnevio.task.matrix

import android.widget.TextView
import com.obnevio.evertask.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * 四象限筛选条件文字显示Flow
 */
class FilterTextObserver(private val fragment: MatrixFragment) {
    suspend fun observe(scope: CoroutineScope) {
        // requireView throws IllegalStateException when the fragment has no view, so collection
        // must be stopped before the view is destroyed.
        fragment.viewModel.filterTypeFlow.collectLatest {
            fragment.requireView().findViewById<TextView>(R.id.btn_task_filter).text =
                when (it) {
                    // For example, an emitted 3 shows filter_recent_7_day_task; 0 or any unlisted
                    // code falls through to filter_all_task.
                    1 -> fragment.getString(R.string.filter_today_task)
                    2 -> fragment.getString(R.string.filter_recent_3_day_task)
                    3 -> fragment.getString(R.string.filter_recent_7_day_task)
                    4 -> fragment.getString(R.string.filter_current_month_task)
                    5 -> fragment.getString(R.string.filter_no_due_task)
                    6 -> fragment.getString(R.string.filter_un_completed_task)
                    else -> fragment.getString(R.string.filter_all_task)
                }
        }
    }
}
