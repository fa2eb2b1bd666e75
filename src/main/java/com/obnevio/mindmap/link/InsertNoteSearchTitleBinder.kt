/*
 * Binds SearchTitle section headers in the results list. The title is always set, and the subtitle
 * view is hidden when the subtitle is null or empty, for example "".
 */
package com.obnevio.mindmap.link

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R
import me.drakeet.multitype.ItemViewBinder

internal class InsertNoteSearchTitleBinder : ItemViewBinder<SearchTitle, InsertNoteSearchTitleBinder.ItemHolder>() {
    override fun onBindViewHolder(holder: ItemHolder, item: SearchTitle) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.title_insert_note_search, parent, false))
    }

    inner class ItemHolder(
        private val containerView: View
    ) : RecyclerView.ViewHolder(containerView) {
        fun bind(item: SearchTitle) {
            containerView.findViewById<TextView>(R.id.tv_title).text = item.title
            // The safe call lets a layout without a subtitle view still bind.
            containerView.findViewById<TextView>(R.id.tv_sub_title)?.run {
                visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (visibility == View.VISIBLE) {
                    // Text is assigned only while the view is visible, so a hidden subtitle keeps
                    // the earlier item's text out of sight.
                    text = item.subtitle
                }
            }
        }
    }
}
