/*
 * Turns the chosen guide labels into new task lists, saves them, starts a sync and then hands a
 * summary of the labels to a callback on the main thread.
 */
package com.obnevio.task.main.guidance

import android.app.Application
import com.evernote.Evernote
import com.evernote.task.model.TaskList
import com.evernote.task.sync.TaskSyncService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.task.TaskRepository2

internal class SaveGuideTasksCoroutine(private val model: GuideViewModel, val block: (String) -> Unit) {
    suspend fun run() {
        val repository = TaskRepository2()
        val taskList = model.taskLists.map {
            // Each known label maps to its own fixed eight-character prefix.
            when (it.label) {
                "work" -> "00000003"
                "life" -> "00000001"
                "goal" -> "00000005"
                "reading" -> "00000002"
                "study" -> "00000004"
                "anniversary" -> "00000006"
                else -> ""
            } to it
        }.mapIndexed { _, pair ->
            TaskList.newTaskList().apply {
                // The first 8 characters of a fresh guid are replaced by the category's fixed prefix
                guid(Evernote.randomUuid().replaceRange(0, 8, pair.first))
                // The label's title is a string resource, resolved through the application
                // context.
                title(model.getApplication<Application>().getString(pair.second.title))
                createTime(System.currentTimeMillis())
                clientUpdatedTime(System.currentTimeMillis())
                // Marked dirty with syncState -1 so the sync started below has them to upload.
                dirty(1)
                syncState(-1)
            }.build()
        }
        // Blocks the current thread until the save finishes, so this must not run on the main
        // thread.
        repository.saveTasks(taskList).blockingSubscribe()
        TaskSyncService.startSync()
        var selectStr = ""
        // Joins the labels with a trailing space each, so "work" and "life" give "work life ".
        model.taskLists.map { it.label }.forEach {
            selectStr += "${it} "
        }
        // The callback runs on the main thread because it may finish the activity.
        withContext(Dispatchers.Main.immediate) {
            block.invoke(selectStr)
        }
    }
}
