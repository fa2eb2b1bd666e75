/*
 * Binds BulletItem rows into the multi-type list by inflating the result row layout and wiring
 * each row's click to toggle its selection.
 */
package com.obnevio.task.ai.core.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.obnevio.evertask.R
import me.drakeet.multitype.ItemViewBinder

class ResultItemBinder(private val onCheckListener: ((AIResultItem) -> Unit)?) : ItemViewBinder<BulletItem, AIResultItemHolder>() {
    override fun getItemId(item: BulletItem): Long {
        // The id comes from the text hash, so two bullets with identical content share an id.
        return item.content.hashCode().toLong()
    }

    override fun onBindViewHolder(holder: AIResultItemHolder, item: BulletItem) {
        holder.bindData(item)
        val ivCheckBox = holder.findItemView(R.id.iv_check_box) as AppCompatImageView
        ivCheckBox.isSelected = item.isChecked()
        // A new listener is set on every bind, so a recycled holder acts on the item it currently
        // shows.
        holder.itemView.setOnClickListener(ItemClickListener(holder, item))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AIResultItemHolder {
        // The optional check callback goes to each holder, and ItemClickListener invokes it after
        // a toggle.
        return AIResultItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ai_result_layout, parent, false), onCheckListener)
    }
}
