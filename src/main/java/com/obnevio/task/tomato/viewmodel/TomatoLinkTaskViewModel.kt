/*
 * Loads a task list for a given guid and exposes its tasks with taskState 1 through LiveData.
 * loadTasks picks a repository query from the guid and subscribes to it. Each emission is filtered
 * and sorted into the shared activeTasks buffer by updateActiveTasks. A copy of that buffer is
 * then posted to tasksLiveData.
 */
package com.obnevio.task.tomato.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.task.model.Task
import app.composer.ComposerUtils
import app.task.TaskRepository

class TomatoLinkTaskViewModel(application: Application) : AndroidViewModel(application) {
    internal val tasksLiveData: MutableLiveData<List<Task>> = MutableLiveData<List<Task>>()
    /**
     * Created on first use through TaskServiceFactory; the default lazy mode synchronizes that
     * first creation.
     */
    private val taskClient: Lazy<TaskRepository> = lazy(TaskServiceFactory)
    /**
     * Reused across emissions and cleared on each one, so it holds only the filtered result of the
     * latest emission.
     */
    private val activeTasks: ArrayList<Task> = java.util.ArrayList()

    fun getTasksLiveData(): MutableLiveData<List<Task>> {
        return this.tasksLiveData
    }

    @JvmName(name = "getTaskClient")
    private fun getTaskClient(): TaskRepository = this.taskClient.value

    fun loadTasks(taskListGuid: String) {
        // An empty guid returns without querying or posting, so observers keep whatever value they
        // already had.
        if (taskListGuid.isEmpty()) return
        // Two fixed guids select date-based queries; any other guid is passed on as the parent
        // whose child tasks are loaded.
        val obs = when (taskListGuid) {
            "today_task" -> getTaskClient().getTodayTasks()
            "recent_seven_day_task" -> getTaskClient().getNextSevenDaysTasks()
            else -> getTaskClient().getChildTasks(taskListGuid)
        }
        obs.subscribe(object : ComposerUtils() {
            @Suppress("UNCHECKED_CAST")
            override fun onNext(t: Any) {
                updateActiveTasks(this@TomatoLinkTaskViewModel, t as List<Task>)
                // postValue is used because onNext may arrive off the main thread; the posted list
                // is a copy of activeTasks, so later results do not change what observers already
                // hold.
                tasksLiveData.postValue(ArrayList(getActiveTasks(this@TomatoLinkTaskViewModel)))
            }
        })
    }

    companion object {
        private object TaskServiceFactory : Function0<TaskRepository> {
            override fun invoke(): TaskRepository {
                return TaskRepository()
            }
        }

        // Keeps only tasks whose state is 1, newest first
        private fun updateActiveTasks(viewModel: TomatoLinkTaskViewModel, value: List<Task>) {
            viewModel.activeTasks.clear()
            var i = 0
            val tasksSize: Int = value.size
            while (i < tasksSize) {
                var task: Task = value[i]
                if (task.taskState == 1) {
                    viewModel.activeTasks.add(task)
                }
                i++
            }
            // The sort is skipped for zero or one task; tasks with createTime 5 and 9 come out as
            // 9, then 5.
            if (viewModel.activeTasks.size > 1) {
                viewModel.activeTasks.sortWith(CreateTimeComparator<Task>())
            }
        }

        private fun getActiveTasks(viewModel: TomatoLinkTaskViewModel): List<Task> {
            return viewModel.activeTasks
        }
    }
}
