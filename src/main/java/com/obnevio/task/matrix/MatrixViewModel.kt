package com.obnevio.task.matrix

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.task.model.Task
import com.obnevio.evertask.R
import com.obnevio.task.main.helper.TaskSettingHelper
import com.obnevio.task.matrix.helper.TaskPriorityHelper
import com.obnevio.task.matrix.model.MatrixItem
import com.obnevio.task.matrix.model.QuadrantModel
import com.obnevio.task.task.comparator.DueTimeComparator
import com.obnevio.task.task.comparator.PriorityComparator
import com.obnevio.task.task.comparator.TitleComparator
import com.obnevio.task.task.model.RxBusTaskSortOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sort.CreateTimeComparator

/**
 * State of the four-quadrant (priority matrix) tab: the quadrant layout from the task settings,
 * the tasks of each quadrant for the current time filter and task list, and the sort type of each
 * quadrant.
 *
 * Filter types: 0 all, 1 today, 2 three days, 3 seven days, 4 this month, 5 no due time,
 * 6 unfinished (the same numbers as [TaskPriorityHelper.buildWhereClause]). Sort types: 0 newest
 * created first, 1 due time, 2 title, 3 priority.
 */
class MatrixViewModel(application: Application) : AndroidViewModel(application) {

    private val _filterTypeFlow = MutableStateFlow(0)
    val filterTypeFlow: StateFlow<Int> = _filterTypeFlow

    /** The chosen task list as (guid, title); an empty guid means all lists. */
    private val _filterTitleFlow = MutableStateFlow(
        "all_task_list" to application.getString(R.string.filter_all_task)
    )
    val filterTitleFlow: StateFlow<Pair<String, String>> = _filterTitleFlow

    private val _quadrantModelFlow = MutableStateFlow(QuadrantModel(emptyList()))
    val quadrantModelFlow: StateFlow<QuadrantModel> = _quadrantModelFlow

    /** Rows of the filter popup, indexed by filter type. */
    val filterItems: Array<String> = arrayOf(
        application.getString(R.string.filter_all_task),
        application.getString(R.string.filter_today_task),
        application.getString(R.string.filter_recent_3_day_task),
        application.getString(R.string.filter_recent_7_day_task),
        application.getString(R.string.filter_current_month_task),
        application.getString(R.string.filter_no_due_task),
        application.getString(R.string.filter_un_completed_task)
    )

    /** The quadrant being dragged to a new place, or null. */
    private var draggingItem: MatrixItem? = null

    val currentFilterType: Int
        get() = _filterTypeFlow.value

    val taskListGuid: String
        get() = _filterTitleFlow.value.first

    val taskListTitle: String
        get() = _filterTitleFlow.value.second

    fun setFilterType(type: Int) {
        _filterTypeFlow.value = type
    }

    fun setTaskList(guid: String, title: String) {
        _filterTitleFlow.value = guid to title
    }

    fun setDraggingItem(item: MatrixItem?) {
        draggingItem = item
    }

    /** Loads the quadrant layout and the tasks of every quadrant. */
    fun loadMatrix() {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            val setting = withContext(Dispatchers.IO) { TaskSettingHelper.loadTaskSetting() }
            val filter = currentFilterType
            val listGuid = taskListGuid
            val allTasks = TaskPriorityHelper.loadTaskByWhereClause(listGuid, filter)
            val quadrants = setting.quadrants.map { quadrant ->
                val tasks = allTasks.filter { it.priorityLevel == quadrant.priorityLevel }
                quadrant.copy(
                    quadrant.priorityLevel,
                    quadrant.sortIndex,
                    quadrant.taskSortType,
                    sortTasks(tasks, quadrant.taskSortType)
                )
            }
            _quadrantModelFlow.value = QuadrantModel(quadrants)
        }
    }

    /** Saves a task changed in a quadrant (checked, or dropped into another one), then reloads. */
    fun onTaskChanged(task: Task) {
        viewModelScope.launch {
            TaskPriorityHelper.updateTask(task)
            refresh()
        }
    }

    /**
     * Moves a quadrant from one place to another, renumbers the sort indexes (1-based) and stores
     * the new layout. Returns the reordered quadrants.
     */
    fun moveItem(fromPosition: Int, toPosition: Int): List<MatrixItem> {
        val current = _quadrantModelFlow.value.quadrants
        if (fromPosition !in current.indices || toPosition !in current.indices) return current
        val list = current.toMutableList()
        val moved = list.removeAt(fromPosition)
        list.add(toPosition, moved)
        list.forEachIndexed { index, item -> item.sortIndex = index + 1 }
        _quadrantModelFlow.value = QuadrantModel(list)
        saveSetting(list)
        return list
    }

    /** Applies the sort type chosen in a quadrant's list to that quadrant and stores it. */
    fun updateSortOption(option: RxBusTaskSortOption) {
        val list = _quadrantModelFlow.value.quadrants.map { item ->
            if (item.priorityLevel == option.priorityLevel) {
                item.copy(item.priorityLevel, item.sortIndex, option.taskSortType, sortTasks(item.tasks, option.taskSortType))
            } else {
                item
            }
        }
        _quadrantModelFlow.value = QuadrantModel(list)
        saveSetting(list)
    }

    private fun saveSetting(quadrants: List<MatrixItem>) {
        viewModelScope.launch(Dispatchers.IO) {
            val setting = TaskSettingHelper.loadTaskSetting()
            setting.quadrants = quadrants.map { it.copy(it.priorityLevel, it.sortIndex, it.taskSortType, emptyList()) }
            TaskSettingHelper.saveTaskSetting(setting)
        }
    }

    private fun sortTasks(tasks: List<Task>, sortType: Int): List<Task> = when (sortType) {
        1 -> tasks.sortedWith(DueTimeComparator())
        2 -> tasks.sortedWith(TitleComparator())
        3 -> tasks.sortedWith(PriorityComparator())
        else -> tasks.sortedWith(CreateTimeComparator(false))
    }
}
