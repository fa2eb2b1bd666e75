/*
 * Deletes the task row whose guid matches the given TaskList through the account's provider
 * helper, then completes without emitting a value. Subscribers therefore see only completion or an
 * error.
 */
package app.task;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.TaskList;

class TaskNoteDelete implements ObservableOnSubscribe<Boolean> {
    final TaskRepository2 store;
    final TaskList taskNote;

    TaskNoteDelete(TaskRepository2 repository, TaskList note) {
        store = repository;
        taskNote = note;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        // A null list skips the delete but still completes.
        if (null != taskNote) {
            store.account.deleteHelper().delete(
                    ProviderContract.TaskUris.TASK_URI,
                    "guid=?",
                    new String[]{taskNote.guid}
            );
        }
        emitter.onComplete();
    }
}
