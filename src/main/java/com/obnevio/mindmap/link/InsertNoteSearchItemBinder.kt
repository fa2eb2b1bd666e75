/*
 * Binds note search results (KeyValue) to rows that show the value text. A click anywhere on a row
 * is passed to the onItemClick lambda that the dialog supplies.
 */
package com.obnevio.mindmap.link

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.task.model.KeyValue
import com.obnevio.evertask.R
import me.drakeet.multitype.ItemViewBinder

internal class InsertNoteSearchItemBinder(
    val onItemClick: (KeyValue) -> Unit
) : ItemViewBinder<KeyValue, InsertNoteSearchItemBinder.ItemHolder>() {
    override fun onBindViewHolder(holder: ItemHolder, item: KeyValue) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        // Inflates with attachToRoot false, because RecyclerView attaches rows itself.
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_insert_note_search, parent, false))
    }

    inner class ItemHolder(
        private val containerView: View
    ) : RecyclerView.ViewHolder(containerView) {
        fun bind(item: KeyValue) = containerView.findViewById<TextView>(R.id.tv_content).run {
            text = item.value
            // The listener is reset on every bind, so a reused row reports its current item.
            containerView.setOnClickListener { onItemClick(item) }
        }
    }
}
