/*
 * Binds one task-list row by filling the count and title, styling the title by whether the item is
 * a TaskHomeItem, and attaching click and long-click listeners. Each part is skipped when its view
 * is missing.
 */
package com.evernote.task.ui.binder

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.share2.TaskListActionListener
import com.evernote.task.model.TaskHomeItem
import com.evernote.task.model.TaskList
import com.evernote.task.model.TaskListItem
import com.obnevio.evertask.R

class ItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    fun <T : TaskListItem> bind(item: T, itemClick: TaskListActionListener) {
        val countView = view.findViewById<TextView>(R.id.tv_num)
        if (countView != null) {
            countView.text = item.getItemCount()?.toString()
            // The count is hidden when it is null or not positive; for example, 0 hides it and 3
            // shows "3".
            countView.visibility = if ((item.getItemCount() ?: 0) > 0) View.VISIBLE else View.GONE
        }
        val titleView = view.findViewById<TextView>(R.id.tv_title)
        val isSpecialList = item is TaskHomeItem
        if (titleView != null) {
            titleView.text = item.getItemTitle()
            titleView.paint.isFakeBoldText = !isSpecialList
            val icon = ContextCompat
                .getDrawable(titleView.context, item.getItemIcon())
            // Compound drawables need explicit bounds, so the drawable's minimum size is used.
            icon?.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
            titleView.setCompoundDrawables(icon, null, null, null)
            // Special rows centre a wrap-content title, while ordinary rows use width 0 with
            // weight 1 to fill the rest of the row.
            titleView.gravity = if (isSpecialList) Gravity.CENTER else Gravity.CENTER_VERTICAL
            val lp = titleView.layoutParams as? LinearLayoutCompat.LayoutParams
            lp?.width = if (isSpecialList) LinearLayoutCompat.LayoutParams.WRAP_CONTENT else 0
            lp?.weight = if (isSpecialList) 0f else 1f
            titleView.layoutParams = lp
        }
        view.setOnClickListener(ItemClickListener(isSpecialList, item, itemClick))
        // Only TaskList items get a long-press menu; passing null removes a listener left on a
        // reused view.
        view.setOnLongClickListener(
            if (item is TaskList)
                ItemLongClickListener(item, titleView, itemClick)
            else
                null
        )
    }
}
