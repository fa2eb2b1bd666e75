/*
 * Holds a lazily created TaskRepository and saves, deletes or toggles tasks through it,
 * subscribing to each returned stream. The save paths post the saved task to taskLiveData on
 * completion so observers can redraw. Delete and the companion's finish helper hand completion to
 * separate subscriber classes instead. Reverting a finished task first goes through a paywall
 * check, and the task is changed only when no paywall is needed.
 */
package com.obnevio.task.calendar.month

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.composer.ComposerUtils
import app.task.TaskRepository
import com.evernote.task.model.Task
import com.evernote.task.paywall.TaskPayWallHelper

class MonthViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The repository is built on the first use of manager, not when the view model is created.
     */
    private val repositoryLazy = lazy { TaskRepository() }

    private val manager: TaskRepository
        get() = repositoryLazy.value

    val taskLiveData = MutableLiveData<Task>()

    companion object {

        // Gives outside code access to the view model's private repository.
        fun managerOf(calendarViewModel: MonthViewModel): TaskRepository {
            return calendarViewModel.manager
        }

        // Sets the finished flag by guid rather than saving the whole task; isFinish defaults to
        // true.
        fun refreshTask(
            viewModel: MonthViewModel,
            task: Task,
            isFinish: Boolean = true
        ) {
            viewModel.manager
                .setTaskFinishedByGuid(task.guid, isFinish)
                .subscribe(ViewModelPostCompletion(viewModel, task))
        }

    }

    fun removeTask(task: Task) {
        // Completion goes to TaskPostCompletion, so nothing is posted to taskLiveData here.
        manager.markTaskDeleted(task).subscribe(TaskPostCompletion(this, task))
    }

    fun updateTask(task: Task) {
        // Both branches save the task the same way and post it once the save completes.
        if (task.hasRule()) {
            manager.saveTask(task)
                .subscribe(object : ComposerUtils() {
                    override fun onComplete() {
                        taskLiveData.postValue(task)
                    }
                })
        } else {
            manager.saveTask(task)
                .subscribe(object : ComposerUtils() {
                    override fun onComplete() {
                        taskLiveData.postValue(task)
                    }
                })
        }
    }

    /**
     * The task object is changed in place before saving, so callers holding it see the new state
     * before the save completes.
     */
    fun toggleTaskFinished(task: Task) {
        if (task.isTaskFinished) {
            //将完成状态回滚前先检查付费墙
            TaskPayWallHelper.getInstance().checkNewTaskPayWall(getApplication(), task.taskListId, object :
                TaskPayWallHelper.PayWallCallback {
                override fun onResult(shouldShowPayWall: Boolean) {
                    // When the paywall must show, the task is not changed, saved or posted.
                    if (!shouldShowPayWall) {
                        task.taskState = 1
                        // The reverting branch writes -1 to finishedTime, while the finishing
                        // branch below stores the current epoch milliseconds.
                        task.finishedTime = -1
                        manager.saveTask(task).subscribe(object : ComposerUtils() {
                            override fun onComplete() {
                                taskLiveData.postValue(task)
                            }
                        })
                    }
                }
            })
        } else {
            task.taskState = 0
            task.finishedTime = System.currentTimeMillis()
            manager.saveTask(task).subscribe(object : ComposerUtils() {
                override fun onComplete() {
                    taskLiveData.postValue(task)
                }
            })
        }
    }


}
