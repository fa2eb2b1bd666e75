/*
 * Binds GuideTaskList items to item_guidance_layout views, and gives each holder the click
 * listener that the caller supplies.
 */
package com.obnevio.task.main.guidance

import android.view.LayoutInflater
import android.view.ViewGroup
import com.obnevio.evertask.R
import me.drakeet.multitype.ItemViewBinder

internal class GuideTaskListViewBinder(private val listener: (GuideTaskList) -> Unit) : ItemViewBinder<GuideTaskList, GuideTaskListItemHolder>() {
    /**
     * The activity turns on stable ids, so the icon value serves as the row id and two lists with
     * the same icon get the same id.
     */
    override fun getItemId(item: GuideTaskList): Long = item.icon.toLong()

    override fun onBindViewHolder(holder: GuideTaskListItemHolder, item: GuideTaskList) = holder.bind(item)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): GuideTaskListItemHolder {
        val itemView = inflater.inflate(R.layout.item_guidance_layout, parent, false)
        return GuideTaskListItemHolder(itemView, listener)
    }

}
