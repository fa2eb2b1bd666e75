/*
 * Toggles one frequency cell in the adapter's selection, then redraws every cell and reports the
 * new selection.
 */
package com.obnevio.task.task.adapter

import android.view.View

import com.obnevio.task.task.model.TaskCustomRepeatItem

internal class ItemClickListener(private val adapter: FrequencyAdapter,
                                 private val checked: Boolean,
                                 private val item: TaskCustomRepeatItem) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (checked) {
            // Removal needs more than one selected entry, so clicking the only selected cell
            // changes nothing.
            if (adapter.selected.size > 1) {
                adapter.selected.remove(item)
            }
        } else {
            adapter.selected.add(item)
        }
        adapter.notifyDataSetChanged()
        adapter.notifySelectionChanged()
    }
}
