/*
 * Binds SummaryItem rows: inflates item_ai_result_layout into an AIGroupItemHolder, which fills
 * itself from the item.
 */
package com.obnevio.task.ai.core.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import com.obnevio.evertask.R
import me.drakeet.multitype.ItemViewBinder

class AIGroupItemBinder : ItemViewBinder<SummaryItem, AIGroupItemHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AIGroupItemHolder {
        return AIGroupItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ai_result_layout, parent, false))
    }
    override fun onBindViewHolder(holder: AIGroupItemHolder, item: SummaryItem) {
        holder.bindData(item)
    }
    /**
     * The stable id is the hash of the content, so two items with equal content share an id.
     */
    override fun getItemId(item: SummaryItem): Long {
        return item.content.hashCode().toLong()
    }
}
