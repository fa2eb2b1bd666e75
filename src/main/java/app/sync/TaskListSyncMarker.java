/*
 * Updates sync bookkeeping on TaskList records and stores them through TaskRepository2. Each sync
 * method mutates every list in place with applySyncState, then upserts the list, or deletes it in
 * syncDeletions, and returns the repository's Observable.
 */
package app.sync;

import com.evernote.task.model.TaskList;

import app.task.TaskRepository2;

import java.util.List;

import io.reactivex.Observable;

public class TaskListSyncMarker implements SyncStateMarker<TaskList> {
    private TaskRepository2 store = new TaskRepository2();

    @Override
    public Observable<Boolean> syncChanges(List<TaskList> taskLists, boolean activate) {
        for (TaskList taskList : taskLists) {
            applySyncState(taskList, activate);
        }

        return store.upsertTasks(taskLists);
    }

    @Override
    public Observable<Boolean> syncDeletions(List<TaskList> taskLists, boolean activate) {
        for (TaskList taskList : taskLists) {
            applySyncState(taskList, activate);
        }

        return store.deleteTasks(taskLists);
    }

    @Override
    public Observable<Boolean> syncAll(List<TaskList> taskLists, boolean activate) {
        for (TaskList taskList : taskLists) {
            applySyncState(taskList, activate);
        }

        return store.upsertTasks(taskLists);
    }

    /**
     * The order of the timestamp steps matters: syncTime takes the old updatedTime before
     * updatedTime is overwritten. For example, updatedTime 100 and clientUpdatedTime 120 give
     * syncTime 100 and updatedTime 120. Swapping the two lines would store 120 in both.
     */
    public void applySyncState(TaskList taskList, boolean activate) {
        if (activate) {
             // Clear dirty flag
            taskList.dirty = 0;
            taskList.active = 0;
            taskList.syncTime = taskList.updatedTime;
            taskList.updatedTime = taskList.clientUpdatedTime;
        } else {
            // syncState 0 repeats the activate path. Any other state sets dirty and active to -1
            // and both timestamps to -2.
            if (taskList.syncState == 0) {
                taskList.dirty = 0;
                taskList.active = 0;
                taskList.syncTime = taskList.updatedTime;
                taskList.updatedTime = taskList.clientUpdatedTime;
            } else {
                taskList.dirty = -1;
                taskList.active = -1;
                taskList.syncTime = -2;
                taskList.updatedTime = -2;
            }
            // This runs for every non-activate call, in both branches above.
            taskList.listType = -1;
        }
    }

    public Observable<List<TaskList>> loadAll() {
        return this.store.getDirtyTasks();
    }
}
