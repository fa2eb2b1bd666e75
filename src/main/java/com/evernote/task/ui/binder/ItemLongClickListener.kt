package com.evernote.task.ui.binder

import android.view.View
import android.widget.TextView
import app.share2.ShareUtils2
import app.share2.TaskListActionListener
import com.evernote.task.model.TaskList
import com.evernote.task.model.TaskListItem

internal class ItemLongClickListener(
    private val item: TaskListItem,
    private val titleView: TextView?,
    private val itemClick: TaskListActionListener,
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        // The cast holds because only TaskList items receive this listener.
        ShareUtils2.showTaskListMenu(item as TaskList, titleView!!, itemClick)
        // Returning true consumes the long press, so the click listener does not also fire.
        return true
    }
}
