/*
 * MultiType binder for section header rows holding a plain String title; each bind sets the title
 * text and attaches the add-list listener given at construction.
 */
package com.evernote.task.ui.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R
import me.drakeet.multitype.ItemViewBinder

class TaskHomeTitleBinder(
    val onAddClick: View.OnClickListener,
) : ItemViewBinder<String, TaskHomeTitleBinder.ItemHolder>() {
    override fun onBindViewHolder(holder: ItemHolder, title: String) {
        holder.bind(title)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        // Uses the parent's context instead of the passed inflater; attachToRoot false leaves
        // adding the view to RecyclerView.
        return ItemHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_task_home_title, parent, false)
        )
    }

    inner class ItemHolder(
        private val view: View,
    ) : RecyclerView.ViewHolder(view) {
        fun bind(title: String) {
            view.findViewById<TextView>(R.id.tv_title)?.text = title
            // The same listener instance is set on every header row.
            view.findViewById<View>(R.id.tv_add_list).setOnClickListener(onAddClick)
        }
    }
}
