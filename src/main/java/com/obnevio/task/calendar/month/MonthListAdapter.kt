/*
 * Shows one day's tasks, task categories, events and placeholder rows in a multitype list. bindDay
 * stores the day and hands its tasks and events to MonthListDataWrapper. The wrapper's callback
 * puts a DateItem for that day on top, sets the adapter items and refreshes the whole list. The
 * position helpers read rows through itemAt and act only on Task rows, forwarding them to the
 * constructor callbacks or to taskListener.
 */
package com.obnevio.task.calendar.month

import android.content.Context
import app.task.binder.TaskItemBinder
import com.evernote.task.model.Task
import com.evernote.task.model.TaskCategory
import com.evernote.task.ui.binder.TaskCategoryBinder
import com.evernote.task.ui.binder.holder.TaskHolder
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.CalendarItem
import com.obnevio.task.calendar.common.DayItem
import com.obnevio.task.calendar.common.ScheduleEvent
import me.drakeet.multitype.MultiTypeAdapter

class MonthListAdapter(
    val context: Context,
    private val taskListener: TaskHolder.TaskItemListener,
    private val onTaskClick: (Task, Int) -> Unit,
    private val onTaskCheck: (Task, Int) -> Unit,
    private val onTaskDetail: (Task, Int) -> Unit,
    val onEventClick: (ScheduleEvent, Int) -> Unit
) :
    MultiTypeAdapter() {

    private val listModel by lazy {
        MonthListDataWrapper(
            context.getString(R.string.task_uncompleted),
            context.getString(R.string.task_completed),
            { items ->
                val tmp = currentDay
                // The header is added only after bindDay has stored a day, and only if the list
                // does not already start with one. items[0] is read unguarded, so the list passed
                // here must be non-empty.
                if (tmp != null && items[0] !is DateItem) {
                    items.add(0, DateItem(tmp))
                }
                setItems(items)
                notifyDataSetChanged()
            }
        )
    }

    private var currentDay: DayItem? = null


    init {
        val taskItemBinder = TaskItemBinder(taskListener)
        taskItemBinder.setHideBackground(true)
        register(Task::class.java, taskItemBinder)
        // expanded is treated as the state before the tap. An expanded category has its rows
        // hidden and a collapsed one has them shown, after which isExpanded is set to the opposite
        // value.
        register(TaskCategory::class.java, TaskCategoryBinder(object : TaskCategoryBinder.ExpandListener {
            override fun onExpandChanged(category: TaskCategory, expanded: Boolean) {
                if (expanded) {
                    listModel.hideCategoryList(category.categoryId)
                } else {
                    listModel.showCategoryList(category.categoryId)
                }
                category.isExpanded = !expanded
            }
        }))

        register(EmptyItem::class.java, EmptyItemBinder())
        register(DateItem::class.java, DateItemBinder())
        register(ScheduleEvent::class.java, EventItemBinder(context) { event, position ->
            onEventClick.invoke(event, position)
        })
    }

    private fun getTaskAt(position: Int) = itemAt(position)?.let {
        when (it) {
            is Task -> it
            else -> null
        }
    }


    /**
     * Any nonzero taskState counts as checked; non-task rows and out-of-range positions give
     * false.
     */
    fun isTaskChecked(position: Int) = itemAt(position)?.let {
        when (it) {
            is Task -> it.taskState != 0
            else -> false
        }
    } ?: false


    /**
     * The row at [position] (a task, an event, a header...); null for out-of-range positions, so
     * the click helpers below do nothing for those rows.
     */
    fun itemAt(position: Int): Any? {
        return if (position in 0 until listModel.items.size) {
            listModel.items[position]
        } else {
            null
        }
    }

    /** Only task rows can be finished by a swipe. */
    fun canFinish(position: Int): Boolean = getTaskAt(position) != null

    /** Finishes (or reopens) the task row at [position], as tapping its check box does. */
    fun finishItem(position: Int) {
        getTaskAt(position)?.let { taskListener.onDeleteClick(position, it) }
    }

    fun bindDay(dayItem: DayItem) {
        val list = dayItem.task
        val events = dayItem.events
        // currentDay is stored before fillData, so a header added by the wrapper's callback shows
        // this day rather than the previous one.
        this.currentDay = dayItem
        listModel.fillData(list, events)
    }

    /**
     * This and the two helpers below ignore non-task positions. A long press sends the task to
     * onTaskCheck, showTimeSetting sends it to onTaskClick, and showTaskListSetting sends it to
     * onTaskDetail.
     */
    fun onTaskLongClick(position: Int) {
        getTaskAt(position)?.run {
            onTaskCheck.invoke(this, position)
        }
    }

    fun showTimeSetting(position: Int) {
        getTaskAt(position)?.run {
            onTaskClick.invoke(this, position)
        }
    }

    fun showTaskListSetting(position: Int) {
        getTaskAt(position)?.run {
            onTaskDetail.invoke(this, position)
        }
    }
}
