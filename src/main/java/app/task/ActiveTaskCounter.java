/*
 * Counts task rows with active 0 and data_type 1, excluding the one whose guid is "default", using
 * the account's query helper. It emits that count once and then completes. Any query failure is
 * swallowed, so subscribers receive 0 rather than an error.
 */
package app.task;

import android.database.Cursor;

import com.evernote.publicinterface.ProviderContract.TaskUris;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class ActiveTaskCounter implements ObservableOnSubscribe<Integer> {
    final TaskRepository2 repository;

    ActiveTaskCounter(TaskRepository2 repository) {
        this.repository = repository;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        String selection = "active=? AND data_type=? AND guid!=?";
        String[] selectArgs = new String[]{String.valueOf(0), String.valueOf(1), "default"};
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = repository.account.getQueryHelper().query(TaskUris.TASK_URI, null, selection, selectArgs, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) cursor.close();
        }
        emitter.onNext(count);
        emitter.onComplete();
    }
}
