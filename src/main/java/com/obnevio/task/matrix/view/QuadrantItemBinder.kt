/*
 * Binds each matrix quadrant to a card with a title, an empty state and a nested task list, and
 * moves tasks between quadrants by drag and drop. Starting a drag on a task row records that
 * quadrant's card as the drag source in MatrixRecyclerView's shared state. Each card tags itself
 * with its priority level, and its drag listener compares that tag with the source card's tag to
 * tell same-quadrant drops from moves. A drop into another quadrant re-prioritises the task and
 * inserts it sorted by due time. When the drag ends with a successful result, the card matching
 * the source removes it, so the task ends up in exactly one list.
 */
package com.obnevio.task.matrix.view

import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.Utils
import com.evernote.database.dao.DimensionUtil
import com.evernote.task.model.Task
import com.obnevio.evertask.R
import com.obnevio.task.matrix.helper.TaskDiffUtilCallback
import com.obnevio.task.matrix.model.MatrixItem
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import java.lang.ref.WeakReference

class QuadrantItemBinder(
    private val onItemClickListener: (matrixItem: MatrixItem) -> Unit,
    private val onTaskDropListener: (task: Task, type: Int) -> Unit
) : ItemViewBinder<MatrixItem, QuadrantItemBinder.QuadrantItemHolder>() {

    override fun onBindViewHolder(holder: QuadrantItemHolder, item: MatrixItem) {
        runCatching {
            holder.bind(item)
            holder.submitTasks(item.tasks)
        }
    }

    /**
     * Each card is half the parent's measured height minus its top and bottom margins. For
     * example, with a parent of 1000 px and a 5 dp margin of 15 px at 3x density, the height is
     * 500 - 30 = 470 px, giving two rows of cards.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuadrantItemHolder {
        val itemView: View = inflater.inflate(R.layout.item_matrix_layout, parent, false)
        val parentHeight = parent.measuredHeight
        // The fallback covers an inflated view that has no layout params of its own.
        val layoutParams: ViewGroup. MarginLayoutParams = (itemView.layoutParams as ViewGroup.MarginLayoutParams?
            ?: ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parentHeight / 2))
        val margin: Int = DimensionUtil.dpToPx(parent.context, 5f)
        layoutParams.setMargins(margin, margin, margin, margin)
        layoutParams.height = parentHeight / 2 - margin * 2
        itemView.layoutParams = layoutParams
        return QuadrantItemHolder(itemView, onTaskDropListener)
    }

    /**
     * It is an inner class so that the click handlers can reach the binder's onItemClickListener.
     */
    inner class QuadrantItemHolder(view: View, private val onTaskChangeListener: (task: Task, type: Int) -> Unit) :
        RecyclerView.ViewHolder(view) {

        private val titleView = view.findViewById<TextView>(R.id.text_matrix_title)
        private val taskListView = view.findViewById<RecyclerView>(R.id.recyclerView)
        private val emptyLayout = view.findViewById<LinearLayout>(R.id.ll_empty_layout)
        private val emptyDescView = view.findViewById<TextView>(R.id.text_matrix_empty_desc)
        private val emptyTitleView = view.findViewById<TextView>(R.id.text_matrix_empty_title)
        private val context = itemView.context
        private val taskAdapter = MultiTypeAdapter()
        /**
         * One callback is reused for every diff; submitTasks swaps in the old and new lists before
         * each calculation.
         */
        private val diffCallback = TaskDiffUtilCallback(emptyList(), emptyList())
        private val layoutManager by lazy { LinearLayoutManager(context) }

        private var matrixItem: MatrixItem = MatrixItem()

        init {
            taskAdapter.register(
                Task::class.java,
                TaskMatrixItemBinder(
                    onDragStart = { _, _ ->
                        MatrixRecyclerView.setDragSourceRef(WeakReference(view))
                    },
                    onItemListener = { task, type -> onTaskChangeListener.invoke(task, type) }
                ))
            taskListView.layoutManager = layoutManager
            taskListView.adapter = taskAdapter

            // The listener answers true to every event except a same-quadrant drop. Answering true
            // to ACTION_DRAG_STARTED is what keeps the card receiving the later drag events.
            view.setOnDragListener { targetView, event ->
                when(event.action) {
                    DragEvent.ACTION_DRAG_ENTERED -> {
                        targetView.setBackgroundResource(R.drawable.ic_shape_item_matrix_drop_bg)
                    }

                    // ENDED is delivered to every card that accepted the drag. The result is true
                    // only when the drop handler returned true, which happens only for a drop into
                    // a different quadrant. The card whose tag equals the source's then drops the
                    // task from its own list.
                    DragEvent.ACTION_DRAG_ENDED -> {
                        targetView.setBackgroundResource(R.drawable.ic_shape_item_matrix_bg)
                        if(event.result) {
                            val targetTag = targetView.tag
                            val sourceTag = MatrixRecyclerView.getDragSourceRef()?.get()?.tag
                            // Tags are the priority levels set in bind, so equal tags mean the
                            // same quadrant.
                            if(targetTag == sourceTag) {
                                (event.localState as? Task)?.run { removeTask(this) }
                            }
                        }
                    }

                    DragEvent.ACTION_DROP -> {
                        val targetTag = targetView.tag
                        val sourceTag = MatrixRecyclerView.getDragSourceRef()?.get()?.tag
                        if(targetTag != sourceTag) {
                            (event.localState as? Task)?.run { onTaskDropped(this) }
                            return@setOnDragListener true
                        }
                        // Returning false makes the drag result false, so the source card keeps
                        // the task.
                        return@setOnDragListener false
                    }

                    DragEvent.ACTION_DRAG_EXITED -> {
                        targetView.setBackgroundResource(R.drawable.ic_shape_item_matrix_bg)
                    }

                    DragEvent.ACTION_DRAG_STARTED -> {
                        // At drag start, only the source card itself gets highlighted.
                        MatrixRecyclerView.getDragSourceRef()?.run {
                            if (targetView == this.get()) {
                                targetView.setBackgroundResource(R.drawable.ic_shape_item_matrix_drop_bg)
                            }
                        }
                    }
                }
                true
            }

            titleView.setOnClickListener { onItemClickListener.invoke(matrixItem) }
            view.setOnClickListener { onItemClickListener.invoke(matrixItem) }
        }

        /**
         * 任务移动到此象限中
         */
        private fun onTaskDropped(task: Task) {
            runCatching {
                // The original priority is kept only for the tracking event below.
                val originPriority = task.priorityLevel

                task.priorityLevel = matrixItem.priorityLevel

                val dropTime = System.currentTimeMillis()
                // The update time must move forward. If the stored time is already at or after
                // now, for example now plus 500 ms, it is bumped by 1000 ms; otherwise it is set
                // to now.
                if (task.clientUpdatedTime >= dropTime) {
                    task.clientUpdatedTime = task.clientUpdatedTime + 1000
                } else {
                    task.clientUpdatedTime = dropTime
                }

                // 标记为已修改
                task.dirty = 1

                addTask(task)

                // 上报任务拖动结果
                Utils.trackEventWithPriority("priority", "task_drag",
                    Utils.priorityName(originPriority), task.priorityLevel)
            }
            // This is outside runCatching, so the listener is told of the change with code 2 even
            // if the update above threw.
            onTaskChangeListener(task, 2)
        }

        private fun removeTask(task: Task) {
            runCatching {
                // The list is rebuilt from a copy, and indexOf relies on Task equality. If the
                // task is not found, removeAt(-1) throws, runCatching swallows it, and the list is
                // left unchanged.
                val tasks = mutableListOf<Task>().apply { addAll(matrixItem.tasks) }
                val position = tasks.indexOf(task)
                tasks.removeAt(position)
                matrixItem.tasks = tasks
                taskAdapter.setItems(matrixItem.tasks)

                // The adapter already holds the new list, so a single removal notification is
                // enough without a diff.
                taskAdapter.notifyItemRemoved(position)
                emptyLayout.visibility = if (tasks.isEmpty()) View.VISIBLE else View.GONE
            }
        }

        /**
         * The task is appended and the list re-sorted by dueTime, then passed through the diff so
         * that only affected rows animate.
         */
        private fun addTask(task: Task) {
            runCatching {
                val taskList = mutableListOf<Task>().apply {
                    addAll(matrixItem.tasks)
                    add(task)
                }.sortedBy { it.dueTime }
                matrixItem.tasks = taskList
                submitTasks(matrixItem.tasks)

                emptyLayout.visibility = View.GONE
            }
        }

        fun bind(item: MatrixItem) {
            // 将优先级设置为Item的Tag
            itemView.tag = item.priorityLevel

            matrixItem = item

            emptyLayout.visibility = if (item.tasks.isNullOrEmpty()) View.VISIBLE else View.GONE

            // The cases map 1, 2 and 3 to the low, medium and high priority styles, and any other
            // level to the no-priority style.
            when (matrixItem.priorityLevel) {
                1 -> {
                    titleView.text = context.getString(R.string.matrix_low_priority_title)
                    titleView.setTextColor(context.resources.getColor(R.color.evertime_color_blue))
                    emptyTitleView.text = context.getString(R.string.matrix_low_priority_empty_title)
                    emptyDescView.text = context.getString(R.string.matrix_low_priority_empty_desc)
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_matrix_low_priority_list, 0, 0, 0)
                }
                2 -> {
                    titleView.text = context.getString(R.string.matrix_medium_priority_title)
                    titleView.setTextColor(context.resources.getColor(R.color.evertime_color_orange))
                    emptyTitleView.text = context.getString(R.string.matrix_medium_priority_empty_title)
                    emptyDescView.text = context.getString(R.string.matrix_medium_priority_empty_desc)
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_matrix_medium_priority_list, 0, 0, 0)
                }
                3 -> {
                    titleView.text = context.getString(R.string.matrix_high_priority_title)
                    titleView.setTextColor(context.resources.getColor(R.color.evertime_color_red))
                    emptyTitleView.text = context.getString(R.string.matrix_high_priority_empty_title)
                    emptyDescView.text = context.getString(R.string.matrix_high_priority_empty_desc)
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_matrix_high_priority_list, 0, 0, 0)
                }
                else -> {
                    titleView.text = context.getString(R.string.matrix_no_priority_title)
                    titleView.setTextColor(context.resources.getColor(R.color.evertime_color_green))
                    emptyTitleView.text = context.getString(R.string.matrix_no_priority_empty_title)
                    emptyDescView.text = context.getString(R.string.matrix_no_priority_empty_desc)
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_matrix_no_priority_list, 0, 0, 0)
                }
            }
        }

        /**
         * Diffs the adapter's current items against the new list and sets the items before
         * dispatching the updates, so the adapter's data matches the notifications. It then
         * restores the first visible row, which keeps the list from jumping.
         */
        fun submitTasks(tasks: List<Task>) {
            runCatching {
                // This is an unchecked cast; the adapter is only ever given task lists.
                val oldTaskList = taskAdapter.getItems() as List<Task>
                diffCallback.oldList = oldTaskList
                diffCallback.newList = tasks
                val diffResults = DiffUtil.calculateDiff(diffCallback)
                val scrollPosition = layoutManager.findFirstVisibleItemPosition()
                taskAdapter.setItems(tasks)
                diffResults.dispatchUpdatesTo(taskAdapter)
                taskListView.scrollToPosition(scrollPosition)
            }
        }
    }
}
