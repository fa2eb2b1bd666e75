/*
 * Writes one task list through the account's provider write helper with insertOrReplace, then
 * completes without emitting a value.
 */
package app.task;

import com.evernote.publicinterface.ProviderContract.TaskUris;
import com.evernote.task.model.TaskList;

import app.data.ProviderWriteHelper;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class TaskSaveSubscribe implements ObservableOnSubscribe<Boolean> {

    final TaskRepository2 repository;
    final TaskList task;

    TaskSaveSubscribe(TaskRepository2 repository, TaskList task) {
        this.repository = repository;
        this.task = task;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        // A null task or a failed write is never reported: the failure is only logged, and the
        // stream still completes normally.
        if (task != null) {
            try {
                ProviderWriteHelper helper = repository.account.getProviderWriteHelper();
                helper.insertOrReplace(TaskUris.TASK_URI, task.toContentValues(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        emitter.onComplete();
    }
}
