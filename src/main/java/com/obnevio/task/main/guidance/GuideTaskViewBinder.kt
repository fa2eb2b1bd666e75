/*
 * Binds GuideTask items to item_guide_task_layout views, and gives each holder the selection
 * listener.
 */
package com.obnevio.task.main.guidance

import android.view.LayoutInflater
import android.view.ViewGroup
import com.obnevio.evertask.R
import me.drakeet.multitype.ItemViewBinder

internal class GuideTaskViewBinder(private val listener: (GuideTask) -> Unit) : ItemViewBinder<GuideTask, GuideTaskItemHolder>(){
    override fun getItemId(item: GuideTask): Long {
        // The id comes from the title's hash, so two tasks with equal titles get equal ids.
        return item.title.hashCode().toLong()
    }

    override fun onBindViewHolder(holder: GuideTaskItemHolder, item: GuideTask) {
       // The holder receives its current absolute adapter position together with the item.
       return holder.bind(holder.absoluteAdapterPosition, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): GuideTaskItemHolder {
        val itemView = inflater.inflate(R.layout.item_guide_task_layout, parent, false)
        return GuideTaskItemHolder(itemView, listener)
    }

}
