/*
 * Renders one task row: the selection or state icon, title styling, due-time text and colour, list
 * title, flag icons, row height and sync icon, plus click listeners. Four flags set on the binder
 * before binding steer the output: selectionMode, tomatoMode, hideBackground and showListTitle.
 * Because holders are recycled, views are set on both sides of most conditions so no state leaks
 * from a previous task. setTomatoMode(true) also switches selection mode on.
 */
package app.task.binder

import android.graphics.Paint
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.broadcast.resolveResourceId
import com.evernote.task.model.Task
import com.evernote.task.ui.binder.holder.TaskHolder
import com.evernote.util.NullSafeStrings
import com.obnevio.evertask.R
import com.obnevio.task.util.TaskDateUtils as ExceptionUtils
import java.util.Calendar
import me.drakeet.multitype.ItemViewBinder

/**
 * Nullable listener exposed as a JVM field. The click listeners built in onBindViewHolder receive
 * this binder rather than the listener itself.
 */
open class TaskItemBinder(@JvmField internal var themeHolder: TaskHolder.TaskItemListener?)
    : ItemViewBinder<Task, RecyclerView.ViewHolder>() {

    /**
     * selection mode for select multiple task item and batch operate
     * @return current mode status
     */
    var selectionMode = false

    private var showListTitle = true
    /**
     * In tomato mode the selector shows tomato drawables, and the container is never marked
     * selected.
     */
    private var tomatoMode = false
    private var hideBackground = false

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Task) {
        val taskHolder = holder as TaskHolder
        val task = item as Task
        val context = taskHolder.itemView.context

        // update constraints for the current selection mode
        val constraintSet = ConstraintSet()
        // Cloning the container's current constraints means the edits below change only icon
        // visibility and the title's left anchor. None of it takes effect until applyTo.
        constraintSet.clone(taskHolder.itemContainer)
        if (selectionMode) {
            if (tomatoMode) {
                taskHolder.selectorStateIcon.setImageResource(
                        if (task.isSelected)
                            R.drawable.ic_task_selected_tomato
                        else
                            R.drawable.ic_task_unselect_tomato)
            } else {
                taskHolder.selectorStateIcon.setImageResource(
                        if (task.isSelected) R.drawable.ic_task_selected else R.drawable.ic_task_unselect)
            }
            constraintSet.setVisibility(taskHolder.selectorStateIcon.id, View.VISIBLE)
            constraintSet.setVisibility(taskHolder.stateIcon.id, View.GONE)
            // update constraints to move title to the right of selector icon
            constraintSet.connect(taskHolder.titleView.id, ConstraintSet.LEFT, taskHolder.selectorStateIcon.id,
                    ConstraintSet.RIGHT)
        } else {
            if (task.isTaskFinished) {
                taskHolder.stateIcon.setColorFilter(taskHolder.grayColor)
                taskHolder.stateIcon.setImageResource(R.drawable.ic_task_state_finished)
            } else {
                taskHolder.stateIcon.setImageResource(R.drawable.ic_task_state_uncomplete)
                // Priority 1 is tinted blue, 2 orange and 3 red. Any other value, such as 0, falls
                // back to gray.
                when (task.priorityLevel) {
                    1 -> taskHolder.stateIcon.setColorFilter(taskHolder.blueColor)
                    2 -> taskHolder.stateIcon.setColorFilter(taskHolder.orangeColor)
                    3 -> taskHolder.stateIcon.setColorFilter(taskHolder.redColor)
                    else -> taskHolder.stateIcon.setColorFilter(taskHolder.grayColor)
                }
            }
            constraintSet.setVisibility(taskHolder.selectorStateIcon.id, View.GONE)
            constraintSet.setVisibility(taskHolder.stateIcon.id, View.VISIBLE)
            // update constraints to move title to the right of state icon
            constraintSet.connect(taskHolder.titleView.id, ConstraintSet.LEFT, taskHolder.stateIcon.id,
                    ConstraintSet.RIGHT)
        }
        constraintSet.applyTo(taskHolder.itemContainer)

        // Swiping is switched off for every row this binder draws.
        taskHolder.swipeMenuLayout.setSwipeEnabled(false)

        // set whole item (task holder view) background
        if (hideBackground) {
            // A colour value of 0 is fully transparent.
            taskHolder.itemContainer.setBackgroundColor(0)
        } else {
            // The drawable is resolved from a theme attribute, so the background follows the
            // current theme.
            val drawableId = taskHolder.context.resolveResourceId(
                    R.attr.bgPrimaryDrawable)
            taskHolder.itemContainer.setBackgroundResource(drawableId)
        }
        // In tomato mode, selection is shown only through the selector icon and never through the
        // container's selected state.
        taskHolder.itemContainer.setSelected(!tomatoMode && task.isSelected)

        // update views based on task's state
        if (task.isTaskFinished) {
            taskHolder.titleView.setTextColor(taskHolder.grayColor)
            // setFlags replaces every paint flag. The finished branch therefore re-adds hinting
            // and anti-aliasing alongside strike-through, while the unfinished branch clears all
            // flags.
            if (taskHolder.titleView.paint != null) {
                //noinspection WrongConstant
                taskHolder.titleView.paint.setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG or Paint.HINTING_ON or Paint.ANTI_ALIAS_FLAG)
            }
        } else {
            taskHolder.titleView.setTextColor(taskHolder.darkColor)
            if (taskHolder.titleView.paint != null) {
                taskHolder.titleView.paint.setFlags(0)
            }
        }

        // set task state icon click listener if task item is not in selection mode
        if (!selectionMode) {
            // A new listener is created on every bind so it captures this row's task. In selection
            // mode the icon gets no listener.
            taskHolder.stateIcon.setOnClickListener(TaskClickListener(this, taskHolder, task))
        } else {
            taskHolder.stateIcon.setOnClickListener(null)
        }
        // A null or empty title shows the untitled string instead.
        if (!TextUtils.isEmpty(task.title)) {
            taskHolder.titleView.text = task.title
        } else {
            taskHolder.titleView.setText(R.string.task_untitled)
        }
        // A due time of -1 marks a task with no due date, and the due-time view is hidden.
        if (task.dueTime == -1L) {
            taskHolder.dueTimeView.visibility = View.GONE
        } else {
            taskHolder.dueTimeView.visibility = View.VISIBLE
            // Gray is the default colour. Only a task whose taskState is 1 can turn red or green.
            var color = taskHolder.grayColor
            if (task.taskState == 1) {
                // A due time before today's start is overdue. For example, a task due yesterday at
                // any hour shows red.
                if (task.dueTime < ExceptionUtils.todayStartMillis()) {
                    color = taskHolder.redColor
                } else if (DateUtils.isToday(task.dueTime)) {
                    // task item mark as red only if on dueday and already exceed due time!
                    val taskDueTime = task.dueTime
                    // Zeroing the seconds and milliseconds truncates the due time to the minute. A
                    // task stored as due at 14:30:45 counts as due at 14:30:00, and it turns red
                    // as soon as the clock passes 14:30:00.
                    val taskDueTimeCalendar = Calendar.getInstance()
                    taskDueTimeCalendar.timeInMillis = taskDueTime
                    taskDueTimeCalendar[Calendar.SECOND] = 0
                    taskDueTimeCalendar[Calendar.MILLISECOND] = 0
                    color = if (!task.isIncludeTimeInDueTime
                            || taskDueTimeCalendar.timeInMillis >= Calendar.getInstance().timeInMillis) {
                        // green if due time is not passed yet or has no time of day
                        taskHolder.greenColor
                    } else {
                        // red if exceed due time
                        taskHolder.redColor
                    }
                }
            }
            taskHolder.dueTimeView.setTextColor(color)
            // All three format strings are passed in. formatDueTime chooses between the
            // today-with-hour, with-year and without-year forms.
            val dueTimeFormat = ExceptionUtils.formatDueTime(task.dueTime, task.isIncludeTimeInDueTime,
                    context.getString(R.string.task_time_format_today_with_hour),
                    context.getString(R.string.task_time_format_with_year),
                    context.getString(R.string.task_time_format_without_year))
            taskHolder.dueTimeView.text = dueTimeFormat
        }
        if (showListTitle && !TextUtils.isEmpty(task.taskListTitle)) {
            // show task list title for task item if needed
            var listTitle = if (NullSafeStrings.contentEquals(task.taskListId, "default")) context.getString(R.string.task_inbox) else task.taskListTitle
            if (task.dueTime != -1L) {
                // add splitter if task has due time
                listTitle = ", $listTitle"
            }
            taskHolder.listView.text = listTitle
        } else {
            // clear task list title otherwise
            taskHolder.listView.text = ""
        }
        // The linked-note, reminder and repeat icons are shown independently of each other. A
        // non-empty ruleId shows the repeat icon.
        taskHolder.noteFlagIcon.visibility = if (task.isLinkingNoteSet()) View.VISIBLE else View.GONE
        taskHolder.reminderFlagIcon.visibility =
                if (task.isReminderTimeSet()) View.VISIBLE else View.GONE
        taskHolder.repeatFlagIcon.visibility =
                if (TextUtils.isEmpty(task.ruleId)) View.GONE else View.VISIBLE

        // update height based on task items detail
        var itemViewParams = taskHolder.itemView.layoutParams
        if (itemViewParams == null) {
            itemViewParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    taskHolder.simplifiedSizeHeight)
        }
        // The short simplified height is used only when there is no due time and no list title is
        // shown. Any second-line content, such as a due date, needs the full height.
        if (task.dueTime == -1L && (TextUtils.isEmpty(
                        task.taskListTitle) || !showListTitle)) {
            // Layout params are reassigned only when the height actually changes, which avoids
            // requesting a layout on every bind.
            if (itemViewParams.height != taskHolder.simplifiedSizeHeight) {
                itemViewParams.height = taskHolder.simplifiedSizeHeight
                taskHolder.itemView.layoutParams = itemViewParams
            }
        } else {
            if (itemViewParams.height != taskHolder.fullSizeHeight) {
                itemViewParams.height = taskHolder.fullSizeHeight
                taskHolder.itemView.layoutParams = itemViewParams
            }
        }

        // show sync status icon only if task has unsynced changes
        val syncState = task.syncState
        // Sync states -1 and 0 hide the icon. Any other value shows it.
        if (syncState == -1 || syncState == 0) {
            taskHolder.syncStatusIcon.visibility = View.GONE
        } else {
            taskHolder.syncStatusIcon.visibility = View.VISIBLE
        }

        // set click listener for the whole item
        taskHolder.itemContainer.setOnClickListener(TaskActionClickListener(this, taskHolder, task))

        // turn on anti-alias for the title paint
        val titleView = taskHolder.titleView
        // This runs after the setFlags calls above, so anti-aliasing is restored even when
        // setFlags(0) cleared it for an unfinished task.
        if (titleView?.paint != null) {
            taskHolder.titleView.paint.isAntiAlias = true
        }
    }

    /**
     * Creates a new [androidx.recyclerview.widget.RecyclerView.ViewHolder]
     * for a task item.
     *
     * @param inflater inflater
     * @param parent   parent
     * @return new holder
     */
    override fun onCreateViewHolder(inflater: LayoutInflater,
                 parent: ViewGroup): RecyclerView.ViewHolder {
        // The passed inflater is ignored. The swipe item layout is inflated from the parent's
        // context without attaching it, leaving that to RecyclerView.
        return TaskHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.task_swipe_item_view, parent, false))
    }

    /**
     * Takes effect on the next bind. Rows already on screen keep their background until they are
     * rebound.
     */
    fun setHideBackground(hideBackground: Boolean) {
        this.hideBackground = hideBackground
    }

    /**
     * Enabling tomato mode forces selectionMode to true. Disabling it leaves selectionMode
     * unchanged, so it stays true until it is set false directly.
     */
    fun setTomatoMode(tomatoMode: Boolean) {
        this.tomatoMode = tomatoMode
        if (tomatoMode) {
            selectionMode = true
        }
    }

    /**
     * When false, list titles are cleared, and rows without a due time use the simplified height.
     */
    fun setShowListTitle(showListTitle: Boolean) {
        this.showListTitle = showListTitle
    }
}
