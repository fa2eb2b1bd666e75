/*
 * Writes a TaskList's current values over the task row with the same guid through the account's
 * write helper. The outcome is signalled only as completion or an error, with no item emitted.
 */
package app.task;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.TaskList;

// 更新taskNote对象
class TaskNoteUpdate implements ObservableOnSubscribe<Boolean> {
    final TaskRepository2 store;
    final TaskList taskNote;

    TaskNoteUpdate(TaskRepository2 repository, TaskList note) {
        store = repository;
        taskNote = note;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        // A null list completes without writing.
        if (null != taskNote) {
            try {
                // 调用 ProviderWriteHelper .update()
                store.account.writeHelper().update(
                        ProviderContract.TaskUris.TASK_URI,
                        taskNote.toContentValues(),
                        "guid=?",
                        new String[]{taskNote.guid}
                );
            } catch (Exception e) {
                // Update failures are passed on to the stream as an error.
                e.printStackTrace();
                emitter.onError(e);
                // Returning here keeps onComplete from following onError, since a stream ends on
                // exactly one terminal signal.
                return;
            }
        }
        emitter.onComplete();
    }
}
