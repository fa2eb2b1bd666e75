/*
 * Binds tasks into the rows of a matrix list and lets each row be dragged. The binder builds one
 * TaskMatrixItemHolder per row view and hands it the drag and item callbacks. bindTask fills the
 * texts, colors, flags and height from a Task and wires click listeners that call back with 0 for
 * a row tap, or with 1 after completion is toggled. A gesture caught by DragStartHelper records
 * the row in MatrixRecyclerView, calls onDragStart and starts a system drag that carries the task.
 * The helper is attached on bind and on window attach, and detached when the row leaves the
 * window.
 */
package com.obnevio.task.matrix.view

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.DragStartHelper
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.evernote.task.model.Task
import com.obnevio.evertask.R
import logging.Logger2 as Logger
import me.drakeet.multitype.ItemViewBinder
import com.obnevio.task.util.format
import com.obnevio.task.util.now
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * onDragStart receives the row view and its task just before the system drag begins, and
 * onItemListener receives a task with 0 for a row tap or 1 after its completion was toggled.
 */
class TaskMatrixItemBinder(
    private val onDragStart: (View, Task) -> Unit,
    private val onItemListener: (Task, Int) -> Unit
) : ItemViewBinder<Task, TaskMatrixItemBinder.TaskMatrixItemHolder>() {

    /**
     * Holds one row's views, plus colors and sizes read once from the row's context, and the task
     * last bound, which the drag and click handlers act on.
     */
    inner class TaskMatrixItemHolder(
        itemView: View,
        private val onDragStart: (View, Task) -> Unit,
        internal val onItemListener: (Task, Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set by bindTask, and the drag callback reads it, so a drag on a row that was never bound
         * would throw.
         */
        private lateinit var taskItem: Task
        internal val tvTaskTitle = itemView.findViewById<TextView>(R.id.tv_task_title)
        private val tvDueTime = itemView.findViewById<TextView>(R.id.tv_due_time)
        internal val ivTaskState = itemView.findViewById<ImageView>(R.id.iv_task_state)
        private val ivTaskNoteFlag = itemView.findViewById<ImageView>(R.id.iv_task_note_flag)
        private val ivTaskRepeatFlag = itemView.findViewById<ImageView>(R.id.iv_task_repeat_flag)
        private val context = itemView.context
        private val redColor = ContextCompat.getColor(context, R.color.evertime_color_red)
        private val greenColor = ContextCompat.getColor(context, R.color.evertime_color_green)
        private val blueColor = ContextCompat.getColor(context, R.color.evertime_color_blue)
        private val orangeColor = ContextCompat.getColor(context, R.color.evertime_color_orange)
        private val grayColor = ContextCompat.getColor(context, R.color.evertime_color_a0a0af)
        private val darkColor = ContextCompat.getColor(context, R.color.evertime_color_1f1f26)
        private val dropHighlightColor =
            ContextCompat.getColor(context, R.color.evertime_color_cecedb_30)
        private val dragBackground: Drawable? =
            ContextCompat.getDrawable(context, R.drawable.ic_shape_matrix_drag_shadow_bg)
        /**
         * fullHeight is used when a due time is shown, and simplifiedHeight when the due line is
         * hidden.
         */
        private val fullHeight =
            context.resources.getDimensionPixelSize(R.dimen.matrix_task_item_view_full_size)
        private val simplifiedHeight =
            context.resources.getDimensionPixelSize(R.dimen.matrix_task_item_view_simplified_size)

        /**
         * Once attached, DragStartHelper calls this on a long press or mouse drag; the row is
         * stored as the last target first so the drag listener below can match it by tag.
         */
        private val dragStartHelper = DragStartHelper(
            itemView,
            DragStartHelper.OnDragStartListener { view, helper ->
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "matrix start ${taskItem.guid}")
                }
                MatrixRecyclerView.setLastTargetRef(WeakReference(view))
                onDragStart.invoke(view, taskItem)
                val touchPoint = Point()
                helper.getTouchPosition(touchPoint)
                view.background = dragBackground
                // No clip data and no flags are passed; the task travels as local state, so
                // receivers in the app can read it from the drag event.
                view.startDragAndDrop(
                    null,
                    ItemDragShadowBuilder(view, touchPoint),
                    taskItem,
                    0
                )
            })


        init {
            // Only the view that started the drag reacts to drag events
            itemView.setOnDragListener { view, event ->
                if (view.tag != MatrixRecyclerView.getLastTargetRef()?.get()?.tag) {
                    false
                } else {
                    when (event.action) {
                        // Returning true keeps this row receiving events for the drag, including
                        // DRAG_ENDED, and the highlight color replaces the background set when the
                        // drag began.
                        DragEvent.ACTION_DRAG_STARTED -> {
                            view.setBackgroundColor(dropHighlightColor)
                            view.postInvalidate()
                            true
                        }

                        // Restores the transparent background that bindTask also sets, so the row
                        // looks normal once the drag is over.
                        DragEvent.ACTION_DRAG_ENDED -> {
                            view.setBackgroundColor(Color.TRANSPARENT)
                            view.postInvalidate()
                            false
                        }

                        else -> {
                            false
                        }
                    }
                }
            }
        }

        /**
         * Finished tasks get a gray struck-through title and the finished icon; others get a dark
         * plain title and the open icon tinted by priority (1 blue, 2 orange, 3 red, any other
         * gray). Assigning paint flags replaces them all, so a recycled row drops a stale
         * strike-through. TaskCheckClickListener calls this again after its toggle.
         */
        internal fun applyTaskStyle(
            stateIcon: ImageView,
            tvTaskTitle: TextView,
            task: Task
        ) {
            if (task.isTaskFinished) {
                tvTaskTitle.setTextColor(grayColor)
                stateIcon.setColorFilter(grayColor)
                stateIcon.setImageResource(R.drawable.ic_task_state_finished)
                val tp = tvTaskTitle.paint
                tp.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            } else {
                tvTaskTitle.setTextColor(darkColor)
                stateIcon.setImageResource(R.drawable.ic_task_state_uncomplete)
                val tp = tvTaskTitle.paint
                tp.flags = Paint.ANTI_ALIAS_FLAG
                stateIcon.setColorFilter(
                    when (task.priorityLevel) {
                        1 -> {
                            blueColor
                        }
                        2 -> {
                            orangeColor
                        }
                        3 -> {
                            redColor
                        }
                        else -> {
                            grayColor
                        }
                    }
                )
            }
        }

        internal fun attachDragHelper() {
            dragStartHelper.attach()
        }

        /**
         * This must run before any drag or click on the row, since it sets taskItem and the tag
         * the drag listener compares. It clears the background first because a recycled row may
         * still show the drag or highlight color.
         */
        internal fun bindTask(task: Task) {
            itemView.setBackgroundColor(Color.TRANSPARENT)
            itemView.tag = task.guid
            taskItem = task
            dragStartHelper.attach()

            if (TextUtils.isEmpty(task.title)) {
                tvTaskTitle.setText(R.string.task_untitled)
            } else {
                tvTaskTitle.text = task.title
            }

            // A due time of zero or less counts as none, which hides the due line; the row then
            // gets simplifiedHeight below.
            if (task.dueTime <= 0) {
                tvDueTime.visibility = View.GONE
            } else {
                tvDueTime.visibility = View.VISIBLE
                val dueTimeColor: Int = when {
                    // Only state 1 is colored. A due time earlier than now() is red. A due time
                    // today is cut to the minute, and it is red when it carries a time of day and
                    // lies before the clock, or green otherwise. For example, 14:30:45 checked at
                    // 14:30:20 becomes 14:30:00, which is red. Other days and states are gray.
                    task.taskState == 1 -> {
                        if (task.dueTime < now()) {
                            redColor
                        } else if (DateUtils.isToday(task.dueTime)) {
                            val calendarOne = Calendar.getInstance()
                            calendarOne.timeInMillis = task.dueTime
                            calendarOne.set(Calendar.SECOND, 0)
                            calendarOne.set(Calendar.MILLISECOND, 0)
                            val calendarTwo = Calendar.getInstance()
                            if (calendarOne.timeInMillis < calendarTwo.timeInMillis && task.isIncludeTimeInDueTime) {
                                redColor
                            } else {
                                greenColor
                            }
                        } else {
                            grayColor
                        }
                    }
                    else -> {
                        grayColor
                    }
                }
                tvDueTime.setTextColor(dueTimeColor)
                // format receives the include-time flag and three patterns: today with an hour,
                // with a year, and without a year.
                tvDueTime.text = task.dueTime.format(
                    task.isIncludeTimeInDueTime, context.getString(
                        R.string.task_time_format_today_with_hour
                    ),
                    context.getString(
                        R.string.task_time_format_with_year
                    ),
                    context.getString(
                        R.string.task_time_format_without_year
                    )
                )
            }

            if (task.isTaskFinished) {
                tvTaskTitle.setTextColor(grayColor)
                tvTaskTitle.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            } else {
                tvTaskTitle.setTextColor(darkColor)
                tvTaskTitle.paint?.flags = Paint.ANTI_ALIAS_FLAG
            }

            // The note flag shows when a note is linked, and the repeat flag when a rule id is
            // non-empty.
            ivTaskNoteFlag.isVisible = task.isLinkingNoteSet
            ivTaskRepeatFlag.isVisible = !task.ruleId.isNullOrEmpty()

            applyTaskStyle(ivTaskState, tvTaskTitle, task)

            // Listeners are created anew on each bind so they capture the task now bound to this
            // recycled row.
            ivTaskState.setOnClickListener(TaskCheckClickListener(this, task))

            itemView.setOnClickListener(TaskItemClickListener(this, task))

            // layoutParams is reassigned only when the height actually changes, so rebinding a row
            // of the same kind requests no new layout.
            itemView.layoutParams.apply {
                if (task.dueTime <= 0) {
                    if (height != simplifiedHeight) {
                        height = simplifiedHeight
                        itemView.layoutParams = this
                    }
                } else {
                    if (height != fullHeight) {
                        height = fullHeight
                        itemView.layoutParams = this
                    }
                }
            }
        }

        internal fun detachDragHelper() {
            dragStartHelper.detach()
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): TaskMatrixItemHolder {
        // The view is inflated with the parent for its layout params but not attached, and
        // RecyclerView adds it itself.
        val view = inflater.inflate(
            R.layout.item_matrix_task_layout,
            parent,
            false
        )
        return TaskMatrixItemHolder(view, onDragStart, onItemListener)
    }

    override fun onBindViewHolder(holder: TaskMatrixItemHolder, item: Task) {
        // Exceptions from binding are caught and dropped, leaving the row with whatever was set
        // before the failure.
        runCatching {
            holder.absoluteAdapterPosition
            holder.bindTask(item)
        }
    }

    /**
     * Attaches the drag helper when the holder is reattached, matching onViewDetachedFromWindow.
     */
    override fun onViewAttachedToWindow(holder: TaskMatrixItemHolder) {
        runCatching {
            holder.attachDragHelper()
        }
    }

    override fun onViewDetachedFromWindow(holder: TaskMatrixItemHolder) {
        // Stops drag detection for a row that has left the window, and errors are dropped as in
        // binding.
        runCatching {
            holder.detachDragHelper()
        }
    }
}
