/*
 * Opens a FilterPopup anchored to the clicked view, filled with the view model's filterItems and
 * preselecting currentFilterType. Picking a type stores it with setFilterType, reloads through
 * refresh, and then sends a tracking label for the choice.
 */
package com.obnevio.task.matrix

import android.view.View
import app.util2.Utils
import task.filter.FilterPopup

/**
 * 四象限筛选点击
 */
class FilterClickListener(private val fragment: MatrixFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        Utils.trackEventWithPriority("priority", "priority_page", "sort", -1)
        FilterPopup(
            fragment.requireContext(),
            fragment.viewModel.filterItems,
            true
        ) { newItemType ->
            fragment.viewModel.setFilterType(newItemType)
            // refresh comes after setFilterType so the reload uses the newly chosen type.
            fragment.viewModel.refresh()
            Utils.trackEventWithPriority(
                "priority", "others_select", when (newItemType) {
                    // Codes 1 to 6 each map to their own label; any other value, 0 included, is
                    // reported as "all".
                    1 -> "today"
                    2 -> "3days"
                    3 -> "7days"
                    4 -> "month"
                    5 -> "nodated"
                    6 -> "unfinished"
                    else -> "all"
                }, -1
            )
        }.showAt(v, fragment.viewModel.currentFilterType)

        Utils.trackEventWithPriority("priority", "others_select_show", "", -1)
    }
}
