/*
 * Reads and writes the task-note rows that link tasks to notes. It works either through the
 * account's content-provider helpers wrapped in RxJava Observables, or directly on a
 * caller-supplied SQLiteDatabase. replaceTaskNotes chains TaskNoteDeleteByTask with a bulk insert,
 * so a task's old links are cleared before the new ones are written. The SQLiteDatabase methods
 * return results synchronously, and queryByTaskGuid joins note titles and states into each
 * TaskNote. Errors are mostly logged and turned into false or empty results.
 */
package app.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.TaskNote;
import com.evernote.util.CollectionUtils;
import com.evernote.util.NullSafeStrings;

import logging.Logger2;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

public class TaskNoteHelper extends LoggedAccountTask<TaskNote> {

    static final Logger2 LOG = Logger2.getLogger(TaskNoteHelper.class);

    public Observable<Boolean> replaceTaskNotes(
            final String guid,
            final List<TaskNote> taskNotes
    ) {
        if (NullSafeStrings.isEmptyText(guid)) {
            return Observable.just(Boolean.FALSE);
        }
        // The delete outcome is not used. onErrorReturnItem turns a failed delete into false,
        // which still flows into map, so the insert runs whether or not old rows existed.
        return (TextUtils.isEmpty(guid) ? Observable.just(Boolean.FALSE) :
                RxJavaPlugins.onAssembly(
                        new io.reactivex.internal.operators.observable.ObservableCreate<>(
                                new TaskNoteDeleteByTask(
                                        this,
                                        guid
                                )
                        )
                ).onErrorReturnItem(Boolean.FALSE)
        ).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean aBoolean) throws Exception {
                // The result compares the list's full size, nulls included, with the count
                // bulkInsert reports. For example, three notes with one null yield two
                // ContentValues and at most 2 inserted, so 3 != 2 gives false; a null or empty
                // list gives 0 == 0 and true.
                int num = 0;
                try {
                    if (!CollectionUtils.isNullOrEmpty(taskNotes)) {
                        List<ContentValues> contentValuesList = new ArrayList<>();
                        // 遍历taskNotes，调用taskNote.toContentValues()，存入contentValuesList中
                        Iterator<TaskNote> taskNoteIterator = taskNotes.iterator();
                        while (taskNoteIterator.hasNext()) {
                            TaskNote taskNote = taskNoteIterator.next();
                            if (null == taskNote) {
                                continue;
                            }
                            contentValuesList.add(taskNote.toContentValues());
                        }
                        // 转调 ProviderWriteHelper.bulkInsert() 写入这一组数据
                        num = account.writeHelper().bulkInsert(
                                ProviderContract.TaskNoteUris.TASK_NOTE_URI,
                                contentValuesList.toArray(new ContentValues[0])
                        );
                    }
                } catch (final Exception e) {
                    // An insert failure leaves num at 0, so the result is false for any non-empty
                    // list.
                    LOG.error("TaskNoteHelper::bulkInsert got an exception: " + e, null);
                }
                return (taskNotes == null ? 0 : taskNotes.size()) == num;
            }
        }).onErrorReturnItem(Boolean.FALSE);
    }

    /**
     * Runs on the caller's database and returns true only when one or more rows matched the task
     * guid; any exception yields false.
     */
    public Boolean deleteByTaskGuid(SQLiteDatabase database, String str) {
        try {
            return database.delete("task_note", "task_guid=?", new String[]{str}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }

    public Boolean insertTaskNotes(
            SQLiteDatabase database,
            List<TaskNote> list
    ) {
        if (list == null || list.size() <= 0) {
            return Boolean.FALSE;
        }
        // Counts inserts that returned a positive row id. A null element or a failed insert is
        // caught and left uncounted, so one failure makes the result false.
        int index = 0;
        for (TaskNote next : list) {
            try {
                if (database.insert("task_note", "", next.toContentValues()) > 0) {
                    index++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LOG.warn("TaskNoteHelper  InsertTaskNoteList error :" + e.getMessage(), null);
            }
        }
        return list.size() == index;
    }

    public Observable<List<TaskNote>> queryByTaskGuid(final String str) {
        ObservableOnSubscribe<List<TaskNote>> source = new ObservableOnSubscribe<List<TaskNote>>() {
            @Override
            public void subscribe(ObservableEmitter<List<TaskNote>> emitter) throws Exception {
                Cursor cursor = null;
                ArrayList arrayList = new ArrayList();
                try {
                    // An empty guid skips the query and emits an empty list.
                    if (!NullSafeStrings.isEmptyText(str)) {
                        // The LEFT JOIN keeps links whose note row is absent, exposing the note
                        // title and state mask as task_note_title and note_state.
                        cursor = account.getDatabaseHelper()
                                .getReadableDatabase()
                                .rawQuery(
                                        "SELECT *, notes.title AS task_note_title ,notes.state_mask AS note_state FROM task_note LEFT JOIN notes ON task_note.note_guid=notes.guid WHERE task_note.task_guid=?;",
                                        new String[]{str}
                                );
                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                arrayList.add(TaskNote.fromCursor(cursor, true));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Query errors are logged, and whatever rows were read before the failure are
                    // still emitted rather than an error.
                    LOG.error(TaskNoteHelper.class.getSimpleName() + "::queryByTaskGuid got an exception " + e, null);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                emitter.onNext(arrayList);
                emitter.onComplete();
            }
        };
        return RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(source));
    }
}
