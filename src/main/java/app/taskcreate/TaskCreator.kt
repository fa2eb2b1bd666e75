/*
 * Builds a task that carries one linked note and inserts it into the default list through
 * TaskRepository, emitting the task as an Observable. If a paywall check blocks creation, or the
 * insert reports false, the Observable emits an empty built task instead of an error. The paywall
 * checks run in order and stop at the first one that blocks.
 */
package app.taskcreate

import android.content.Context

import com.evernote.Evernote
import com.evernote.task.model.Task
import com.evernote.task.model.TaskNote
import com.evernote.task.paywall.TaskPayWallHelper
import com.evernote.util.NullSafeStrings
import com.obnevio.evertask.R

import app.task.TaskRepository

import io.reactivex.internal.operators.observable.ObservableJust

import io.reactivex.Observable

import io.reactivex.functions.Function as j_2

object TaskCreator {

    @JvmStatic
    fun createTask(
        context: Context?,
        taskGuid: String,
        title: String,
        time: Long,
        noteGuid: String?,
        noteTitle: String?
    ): Observable<Task> {
        // A null context skips every paywall check.
        if (isPaywallBlocked(context)) {
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableJust(Task.newTask().build()))
        }

        // A blank guid gets a fresh random id, and the same id is used for the task and for the
        // note link's taskId.
        val taskId = if (NullSafeStrings.isEmptyText(taskGuid)) Evernote.randomUuid() else taskGuid
        // An empty note title is stored as a single space.
        val displayNoteTitle = if (NullSafeStrings.isEmptyText(noteTitle)) " " else noteTitle
        val linkNote = TaskNote.newTaskNote().also {
            it.noteGuid(noteGuid)
            it.noteTitle(displayNoteTitle)
            it.taskId(taskId)
        }.build()

        val task = Task.newTask().also {
            it.guid(taskId)
            it.title(title)
            it.taskListId("default")
            it.taskListTitle(Evernote.getAppContext().getString(R.string.task_inbox))
            it.reminderTime(time)
            it.reminderType(6)
            it.dueTime(-1L)
            it.taskNotes(listOf(linkNote))
        }.build()

        // The flatMap uses delayErrors false and unbounded concurrency, so an error from insert
        // reaches the subscriber as is.
        return TaskRepository().insert(task).flatMap(j_2<Boolean, Observable<Task>> { success ->
            if (success) {
                Observable.just(task)
            } else {
                io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableJust(Task.newTask().build()))
            }
        }, false, Int.MAX_VALUE)
    }

    /**
     * rst is written only inside the callbacks, so a result counts only if its callback runs
     * before the next check. The default list id matches the one createTask assigns.
     */
    private fun isPaywallBlocked(context: Context?, taskListId: String = "default"): Boolean =
        context?.let {
            var rst = false
            TaskPayWallHelper.getInstance().checkLinkingPayWall(it, TaskPayWallHelper.PayWallCallback { result -> rst = result })
            // The reminder check runs only when the linking check didn't block, and the new-task
            // check runs only when neither did.
            if (!rst) {
                TaskPayWallHelper.getInstance().checkReminderPayWall(it, TaskPayWallHelper.PayWallCallback { result -> rst = result })
            }
            if (!rst) {
                TaskPayWallHelper.getInstance().checkNewTaskPayWall(
                    it,
                    taskListId,
                    TaskPayWallHelper.PayWallCallback { result -> rst = result }
                )
            }
            rst
        } ?: false

}
