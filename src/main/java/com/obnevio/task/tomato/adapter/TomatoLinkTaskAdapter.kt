/*
 * Lists tasks that can be linked to a pomodoro and keeps at most one selected. setTasks fills the
 * rows, or a single empty placeholder when there are no tasks, and carries the current selection
 * over to fresh task objects by guid. Taps on a task's state toggle the selection and report it
 * through onTaskSelected.
 */
package com.obnevio.task.tomato.adapter

import android.content.Context
import com.evernote.task.model.Task
import com.evernote.task.ui.binder.holder.TaskHolder
import com.obnevio.task.calendar.month.EmptyItem
import com.obnevio.task.calendar.month.EmptyItemBinder
import app.task.binder.TaskItemBinder
import me.drakeet.multitype.MultiTypeAdapter
import me.drakeet.multitype.Items

class TomatoLinkTaskAdapter(context: Context, val onTaskSelected: (task: Task?) -> Unit) :
    MultiTypeAdapter() {
    /**
     * Reused across setTasks calls and cleared first, so rows from an earlier list never remain.
     */
    private val taskList: MutableList<Any> = Items()
    var selectedTask: Task? = null

    init {
        val binder = TaskItemBinder(object : TaskHolder.TaskItemListener {
            override fun onStateClick(i: Int, task: Task) {
                // Matching is by guid, so tapping the selected task again clears the selection.
                if (selectedTask?.guid != task.guid) {
                    selectedTask?.isSelected = false
                    task.isSelected = true
                    selectedTask = task
                } else {
                    selectedTask = null
                    task.isSelected = false
                }
                onTaskSelected(selectedTask)
                notifyDataSetChanged()
            }

            override fun onDeleteClick(i: Int, task: Task) {}
        })
        binder.setTomatoMode(true) //精简ui
        this.register(Task::class.java, binder)
        this.register(EmptyItem::class.java, EmptyItemBinder(true))
    }

    fun setTasks(list: List<Task>) {
        taskList.clear()
        if (list.isEmpty()) {
            taskList.add(EmptyItem())
        } else {
            // The new object with the same guid is marked and becomes selectedTask, so the
            // selection survives a reload.
            selectedTask?.let {
                list.forEach { task ->
                    if (it.guid == task.guid) {
                        task.isSelected = true
                        selectedTask = task
                    }
                }
            }
            taskList.addAll(list)
        }
        setItems(taskList)
        this.notifyDataSetChanged()

    }
}
