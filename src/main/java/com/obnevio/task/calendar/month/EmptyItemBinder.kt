/*
 * Renders the placeholder row shown when a list has nothing to display. The tomatoMode flag, fixed
 * when the binder is built, decides which message and top icon every placeholder from this binder
 * shows.
 */
package com.obnevio.task.calendar.month

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R
import me.drakeet.multitype.ItemViewBinder

/**
 * Binds an [EmptyItem] instance of the empty placeholder view.
 */
class EmptyItemBinder(private val tomatoMode: Boolean = false) : ItemViewBinder<EmptyItem, EmptyItemBinder.EmptyHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EmptyHolder {
        return EmptyHolder(inflater.inflate(R.layout.list_item_empty_task_layout, parent, false))
    }

    override fun onBindViewHolder(holder: EmptyHolder, item: EmptyItem) {
        // Both the text and the icon are set on each bind, so a recycled view always shows this
        // binder's content.
        if (tomatoMode) {
            holder.emptyText.setText(R.string.task_empty_tomato)
            // The icon goes in the top slot. Passing 0 for the left, right and bottom slots leaves
            // them empty.
            holder.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_task_empty_yet, 0, 0)
        } else {
            holder.emptyText.setText(R.string.event_empty_day)
            holder.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_empty_schedule, 0, 0)
        }
    }

    /**
     * Item view holder for the empty placeholder view.
     */
    class EmptyHolder(parent: View) : RecyclerView.ViewHolder(parent) {

        /**
         * Public so the binder can set all of the content; the holder itself only looks up the
         * view.
         */
        val emptyText = parent.findViewById<TextView>(R.id.tv_empty)
    }
}
