/*
 * Binds one category card, showing a check and slightly shrinking its icon while selected, and
 * flips the selection on tap.
 */
package com.obnevio.task.main.guidance

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R

internal class GuideTaskListItemHolder(itemView: View, private val onCheck: (GuideTaskList) -> Unit) :
    RecyclerView.ViewHolder(itemView) {
    private val icon = itemView.findViewById<ImageView>(R.id.guide_iv)
    private val title = itemView.findViewById<TextView>(R.id.guide_title)
    private val check = itemView.findViewById<ImageView>(R.id.guide_check)
    private val shadow = itemView.findViewById<View>(R.id.shadow)
    fun bind(item: GuideTaskList) {
        val select = item.select
        if (select) {
            check.visibility = View.VISIBLE
        } else {
            check.visibility = View.GONE
        }
        icon.setImageResource(item.icon)
        // Selected icons draw at 98% size, so a 100 px icon shows at 98 px.
        val scale = if (select) 0.98f else 1f
        icon.scaleX = scale
        icon.scaleY = scale
        title.setText(item.title)
        // The card isn't rebound here, so its look updates only when bind runs again; until then
        // each tap sets the same flipped value.
        itemView.setOnClickListener {
            item.select = !select
            onCheck(item)
        }
    }
}
