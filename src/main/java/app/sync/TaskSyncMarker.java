/*
 * Updates sync bookkeeping on Task records and stores them through TaskRepository. Each sync
 * method runs applySyncState on every task in place, then upserts the list, or deletes it in
 * syncDeletions, and returns the repository's Observable.
 */
package app.sync;

import com.evernote.task.model.Task;

import app.task.TaskRepository;

import java.util.List;

import io.reactivex.Observable;

public class TaskSyncMarker implements SyncStateMarker<Task> {

    private TaskRepository store = new TaskRepository();

    @Override
    public Observable<Boolean> syncChanges(List<Task> tasks, boolean activate) {
        for (Task task : tasks) {
            applySyncState(task, activate);
        }

        return store.upsertTasks(tasks);
    }

    @Override
    public Observable<Boolean> syncDeletions(List<Task> tasks, boolean activate) {
        for (Task task : tasks) {
            applySyncState(task, activate);
        }

        return store.deleteTasks(tasks);
    }

    @Override
    public Observable<Boolean> syncAll(List<Task> tasks, boolean activate) {
        for (Task task : tasks) {
            applySyncState(task, activate);
        }

        return store.upsertTasks(tasks);
    }


    /**
     * The activate path clears dirty and active and turns zero finishedTime and dueTime into -1.
     * The reminder time becomes -1 when either reminder field is zero, e.g. reminderType 0 with
     * reminderTime 500 gives -1. syncTime is not touched on this path.
     */
    public void applySyncState(Task task, boolean activate) {
        if (activate) {
            // Clear dirty flag
            task.dirty = 0;
            task.active = 0;
            if (task.finishedTime == 0) task.finishedTime = -1;
            if (task.dueTime == 0) task.dueTime = -1;
            if (task.reminderType == 0 || task.reminderTime == 0) task.reminderTime = -1;
        } else {
            // syncState 0 only clears dirty and active. Any other state resets scheduling and
            // reminder fields to -1 or -2 and sets ignoreTaskNote.
            if (task.syncState == 0) {
                task.dirty = 0;
                task.active = 0;
            } else {
                task.dirty = -1;
                task.active = -1;
                task.syncTime = -2;
                task.taskState = -1;
                task.reminderTime = -2;
                task.reminderType = -2;
                task.dueTime = -2;
                task.createTime = -2;
                task.ignoreTaskNote = true;
            }
        }
    }

    public Observable<List<Task>> loadAll() {
        return this.store.getDirtyTasks();
    }

}
