/*
 * Binds one numbered, checkable suggested-task row and flips its selection on tap.
 */
package com.obnevio.task.main.guidance

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R

internal class GuideTaskItemHolder(itemView: View, private val onCheck: (GuideTask) -> Unit) :
    RecyclerView.ViewHolder(itemView) {
    private val title = itemView.findViewById<TextView>(R.id.guide_title)
    private val check = itemView.findViewById<ImageView>(R.id.guide_check)
    fun bind(position: Int, item: GuideTask) {
        val select = item.select
        if (select) {
            check.visibility = View.VISIBLE
        } else {
            check.visibility = View.INVISIBLE
        }
        // Shows a one-based number, so position 0 with the title Read displays as "1. Read".
        title.text = "${position + 1}. ${item.title}"
        // Flips from the bound value, notifies onCheck, then rebinds so the check mark and the
        // captured value follow the new state.
        itemView.setOnClickListener {
            item.select = !select
            onCheck(item)
            bind(position, item)
        }
    }
}
