/*
 * Inserts one new task per selected title into the repository, then closes the guide once every
 * insert has completed. Each task takes its list title and guid from the dialog. The inserts are
 * merged and run on IO threads, and the completion step goes back through the dialog's lifecycle
 * scope.
 */
package com.obnevio.task.main.guidance

import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.task.model.Task
import kotlinx.coroutines.launch
import app.task.TaskRepository
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class SaveTaskAction(private val dialog: GuideTaskDialog, private val tasks: List<String>) {
    fun run() {
        // Exceptions thrown while building or subscribing are caught and dropped.
        runCatching {
            val taskHelper = TaskRepository()
            // With three titles at time T, the loop stamps T+2000, T+1000 and T, so earlier titles
            // carry later timestamps.
            val init = System.currentTimeMillis() + tasks.size * 1000L
            val observables = mutableListOf<Observable<Boolean>>()
            var tsInc = init
            for (task in tasks) {
                // each task is stamped one second earlier than the one before it
                val delayed = tsInc - 1000L
                tsInc = delayed
                val newTaskToBeSave = Task.newTask().apply {
                    guid = Evernote.randomUuid()
                    title = task
                    dueTime = -1L
                    taskListTitle = dialog.taskListTitle
                    taskListId = dialog.taskListGuid
                    createTime = delayed
                    clientUpdatedTime = delayed
                    dirty = 1
                    syncState = -1
                    status = 1
                }.build()
                val ob = taskHelper.insert(newTaskToBeSave).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                observables.add(ob)
            }
            val count = tasks.size

            // At most five inserts run at once. An empty list completes immediately with a count
            // of zero, and an insert error means the completion step never runs.
            Observable.merge(observables, 5)
                .doOnComplete {
                    // lifecycleScope dispatches to the main thread, so onCommit and dismiss run
                    // there and not on the IO thread.
                    dialog.lifecycleScope.launch {
                        DoOnCompleteAction(dialog, count).run()
                    }
                }
                .subscribe()
        }
    }
}
