/*
 * Removes every task-note link row for one task guid, emits whether at least one row went away,
 * then completes. Provider failures are logged and reported as false rather than as a stream
 * error.
 */
package app.task;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import com.evernote.publicinterface.ProviderContract;

class TaskNoteDeleteByTask implements ObservableOnSubscribe<Boolean> {
    final String guid;
    final TaskNoteHelper helper;

    TaskNoteDeleteByTask(TaskNoteHelper taskNoteHelper, String taskGuid) {
        helper = taskNoteHelper;
        guid = taskGuid;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        int deleteCount = 0;
        try {
            deleteCount = helper.account.deleteHelper().delete(
                    ProviderContract.TaskNoteUris.TASK_NOTE_URI,
                    "task_guid=?",
                    new String[]{guid}
            );
        } catch (final Exception e) {
            TaskNoteHelper.LOG.error("TaskNoteHelper::bulkInsert got an exception: " + e, null);
        }
        // Zero rows, including the failure case where deleteCount stays 0, emit false.
        emitter.onNext(0 < deleteCount);
        emitter.onComplete();
    }
}
