/*
 * Shows repeat-frequency choices as checkable cells and tracks which ones are selected. setItems
 * replaces the data and empties the selection, after which selectItem can preselect entries. Each
 * bind creates an ItemClickListener holding the cell's checked state. That listener edits the
 * shared selected list, then calls back here to redraw and to report the selection through
 * onSelectionChanged.
 */
package com.obnevio.task.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.database.dao.DimensionUtil.Companion.dpToPx
import com.obnevio.evertask.R
import com.obnevio.task.task.model.TaskCustomRepeatItem

class FrequencyAdapter(context: Context,
                       private val onSelectionChanged: (List<TaskCustomRepeatItem>) -> Unit)
    : RecyclerView.Adapter<ItemHolder>() {

    /**
     * Cell size in pixels for 50dp, computed on first use because it needs the context.
     */
    private val itemWidth: Int by lazy {
        dpToPx(context, 50)
    }

    private var items: List<TaskCustomRepeatItem> = emptyList()

    /**
     * ItemClickListener adds and removes entries here directly; new entries are appended.
     */
    internal val selected = mutableListOf<TaskCustomRepeatItem>()

    fun selectItem(position: Int) {
        // Positions at or past the end are ignored, and an item already selected is not added
        // twice. This method updates neither the views nor the callback.
        if (position < itemCount) {
            val title = items[position]
            if (!selected.contains(title)) {
                selected.add(title)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_frequency_layout, parent, false))
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        val itemView = holder.itemView
        val layoutParams = itemView.layoutParams
        // The cell at position 31 is twice as wide, e.g. 100dp instead of 50dp; every cell is one
        // unit tall.
        if (position == 31) {
            layoutParams.width = itemWidth * 2
        } else {
            layoutParams.width = itemWidth
        }
        layoutParams.height = itemWidth
        holder.itemView.layoutParams = layoutParams
        val item = items[position]
        val title = item.title
        val selected = selected.contains(item)
        holder.itemView.findViewById<CheckedTextView>(R.id.text_frequency).text = title
        holder.itemView.findViewById<CheckedTextView>(R.id.text_frequency).isChecked = selected

        // The checked state is captured now, so a click acts on the state shown at the last bind.
        holder.itemView.setOnClickListener(ItemClickListener(this, selected, item))

    }

    fun setItems(items: List<TaskCustomRepeatItem>) {
        this.items = items
        this.selected.clear()
        notifyDataSetChanged()
    }


    fun notifySelectionChanged() {
        // Passes the adapter's own mutable list, so later edits show through it.
        onSelectionChanged(selected)
    }

}
