/*
 * Reads and writes task list rows in the account's task table and exposes most operations as
 * RxJava observables. Most of them do their database work on the io scheduler and deliver results
 * on the Android main thread. Rows with data_type 1 are what createTask writes for a TaskList,
 * data_type 0 rows refer to them through task_list_id, and the queries here count and list only
 * active 0 rows. The guid "default" is singled out throughout. Writes go through the account's
 * provider write helper, through helper subscribe classes, or straight to a SQLiteDatabase inside
 * the single transaction that deleteTasks or upsertTasks opens. Failures are mostly logged or
 * turned into fallback values such as false, -1 or empty collections instead of reaching
 * subscribers as errors.
 */
package app.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.ArraySet;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.publicinterface.ProviderContract.TaskUris;
import com.evernote.task.model.TaskList;
import com.evernote.util.AppComponents;
import com.evernote.util.NullSafeStrings;

import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.observable.ObservableJust;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import app.data.ProviderWriteHelper;
import logging.Logger2;
import ai.CategoryPrefs;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class TaskRepository2 extends AccountTask<TaskList> {
    /**
     * One instance per repository; it receives moveTasksToInbox after a row is deleted and
     * removeTaskList after restoreOrCreateTask.
     */
    private TaskRepository cache = new TaskRepository();

    static {
        Logger2.forClass(TaskRepository2.class);
    }

    /**
     * 创建任务
     *
     * @param t 任务实体
     * @return 任务创建结果
     */
    public Observable<Boolean> createTask(TaskList t) {
        // These fields are stamped on the caller's thread when the method is called, not at
        // subscription. The dataType 1 and syncState -1 set here are exactly what
        // restoreOrCreateTask later looks for.
        t.guid = Evernote.generateGuid();
        t.updatedTime = System.currentTimeMillis();
        t.createTime = System.currentTimeMillis();
        t.dirty = 1;
        t.dataType = 1;
        t.syncState = -1;
        // TaskSaveSubscribe only calls onComplete, so subscribers see completion with no Boolean
        // item.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new TaskSaveSubscribe(this, t)))
                .onErrorReturnItem(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * 删除任务
     *
     * @param tasks 需要删除的任务清单
     * @return 是否删除成功
     */
    public Observable<Boolean> deleteTasks(List<TaskList> tasks) {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<>(tasks))
                .map(new io.reactivex.functions.Function<List<TaskList>, Boolean>() {
                    @Override
                    public Boolean apply(List<TaskList> list) throws Exception {
                        long effectRows = 0;
                        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
                        try {
                            // All deletions share one transaction. An exception inside the loop
                            // skips setTransactionSuccessful, so endTransaction rolls back every
                            // deletion made so far.
                            db.beginTransaction();
                            for (TaskList task : list) {
                                long rs = deleteTask(db, task);
                                if (rs > 0) {
                                    // Categories are cleared only for lists whose row was actually
                                    // deleted.
                                    CategoryPrefs.clearCategories(task.guid);
                                    effectRows++;
                                }
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            db.endTransaction();
                        }
                        // The result is true only when every list deleted a row. For 3 lists where
                        // one was skipped because its stored updated_time was newer, 2 != 3 gives
                        // false; an empty list gives 0 == 0, which is true.
                        return effectRows == list.size();
                    }
                })
                .onErrorReturnItem(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * 恢复或创建任务清单
     *
     * @param task 任务清单实体
     * @return 是否成功
     */
    public Observable<Boolean> restoreOrCreateTask(TaskList task) {
        // Looks for a row with this guid that still has sync_state -1 and data_type 1, as
        // createTask produces. The cursor is passed downstream and closed inside flatMap.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new ObservableOnSubscribe<Cursor>() {
            @Override
            public void subscribe(ObservableEmitter<Cursor> emitter) throws Exception {
                String selection = "guid=? AND sync_state=? AND data_type=?";
                String[] selectArgs = new String[]{task.guid, String.valueOf(-1), String.valueOf(1)};
                Cursor cursor = account.getQueryHelper().query(TaskUris.TASK_URI, null, selection, selectArgs, null);
                // A null cursor emits nothing, so flatMap never runs and the result completes
                // without any Boolean.
                if (cursor != null) {
                    emitter.onNext(cursor);
                }
                emitter.onComplete();
            }
        }))
                .flatMap(new io.reactivex.functions.Function<Cursor, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> apply(Cursor cursor) throws Exception {
                        boolean found = cursor != null && cursor.getCount() > 0;
                        if (cursor != null) cursor.close();
                        // A matching row is passed to TaskNoteDelete. Otherwise the list is marked
                        // active 1, stamped and flagged dirty, then written with TaskNoteUpdate.
                        // Both branches append cache.removeTaskList for the same guid, which runs
                        // after the first observable completes.
                        if (found) {
                            return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new TaskNoteDelete(TaskRepository2.this, task)))
                                    .onErrorReturnItem(false)
                                    .concatWith(cache.removeTaskList(task.guid, true));
                        }
                        task.active = 1;
                        task.updatedTime = System.currentTimeMillis();
                        task.dirty = 1;
                        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new TaskNoteUpdate(TaskRepository2.this, task)))
                                .onErrorReturnItem(false)
                                .concatWith(cache.removeTaskList(task.guid, true));
                    }
                }, false, Integer.MAX_VALUE)
                .onErrorReturnItem(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 删除任务
     *
     * @param db   Sqlite数据库实例
     * @param task 任务清单实体
     * @return 受影响的行数
     */
    public long deleteTask(SQLiteDatabase db, TaskList task) {
        long effectRow = 0;
        try {
            // Deletes only when the stored updated_time is not newer than task.clientUpdatedTime.
            // For example, stored 500 with clientUpdatedTime 400 matches no row and returns 0.
            String where = "guid=? AND updated_time<=?";
            String[] args = new String[]{task.guid, String.valueOf(task.clientUpdatedTime)};
            effectRow = db.delete("task", where, args);
            if (effectRow > 0) {
                // moveTasksToInbox receives the same db handle, so any work it does on that handle
                // falls inside whatever transaction the caller opened.
                cache.moveTasksToInbox(db, task.guid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An error counts as no rows affected, which deleteTasks treats as a failed deletion.
            return 0;
        }
        return effectRow;
    }

    /**
     * 统计有效任务清单的数量，不包括默认清单以及 getSpecialListGuids 中的清单
     **/
    public int countTaskLists() {
        // Runs synchronously on the caller's thread. Example: lists a, b and c, with b among the
        // special guids, give 2. A failing query leaves whatever was collected before the failure.
        ArraySet<String> guids = new ArraySet<>();
        try {
            SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
            try (Cursor cursor = db.rawQuery("SELECT guid FROM task WHERE active = 0 " +
                    "AND data_type = 1 AND guid != \"default\"", null)) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        guids.add(cursor.getString(0));
                    }
                }
                try {
                    // If this step fails, the set is returned unfiltered.
                    guids.removeAll(getSpecialListGuids());
                } catch (Exception ignore) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return guids.size();
    }

    /**
     * 统计有效任务清单的数量（不含默认清单），并减去 excepts 中的清单
     */
    public Observable<Integer> countTasksExcept(final List<String> excepts) {
        // With nothing to exclude, the count comes from ActiveTaskCounter, which emits 0 when its
        // query fails; the path below starts at -1 instead.
        if (excepts.isEmpty()) {
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new ActiveTaskCounter(this)))
                    .onErrorReturnItem(-1)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<>(excepts))
                .flatMap(new io.reactivex.functions.Function<List<String>, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> apply(@NonNull List<String> list) throws Exception {
                        String selection = "active=? AND data_type=? AND guid!=?";
                        String[] selectArgs = new String[]{String.valueOf(0), String.valueOf(1), "default"};
                        int count = -1;
                        try (Cursor cursor = account.getQueryHelper().query(TaskUris.TASK_URI, null, selection, selectArgs, null)) {
                            if (cursor != null) {
                                // Starts from all matching rows and subtracts one for each row
                                // whose guid is in the list, so 6 rows with 2 of them listed yield
                                // 4. A guid repeated in the list still subtracts once per row, and
                                // a listed guid with no row subtracts nothing.
                                count = cursor.getCount();
                                while (cursor.moveToNext()) {
                                    String guid = cursor.getString(cursor.getColumnIndex("guid"));
                                    if (list.contains(guid)) {
                                        count--;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return Observable.just(count);
                    }
                }, false, Integer.MAX_VALUE)
                .onErrorReturnItem(-1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Collects dirty data_type 1 rows and tags each with an operation code based on syncTime and
     * active. syncTime <= 0 with active 0 gives 0, syncTime > 0 with active 0 gives 1, and
     * syncTime > 0 with active 1 gives 2. Dirty rows with syncTime <= 0 and active 1, or with any
     * other active value, are left out.
     */
    public Observable<List<TaskList>> getDirtyTasks() {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new ObservableOnSubscribe<List<TaskList>>() {
            @Override
            public void subscribe(ObservableEmitter<List<TaskList>> emitter) throws Exception {
                SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
                List<TaskList> taskLists = new ArrayList<>();
                try (Cursor cursor = db.rawQuery("SELECT * FROM task WHERE " +
                        "dirty=1 AND data_type=1", null)) {
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            try {
                                TaskList t = TaskList.fromCursor(cursor);
                                if (t.syncTime <= 0 && t.active == 0) {
                                    t.operation = 0;
                                    taskLists.add(t);
                                } else if (t.syncTime > 0 && t.active == 0) {
                                    t.operation = 1;
                                    taskLists.add(t);
                                } else if (t.syncTime > 0 && t.active == 1) {
                                    t.operation = 2;
                                    taskLists.add(t);
                                }
                            } catch (Exception e) {
                                // A row that fails to parse is skipped, and the remaining rows are
                                // still read.
                                e.printStackTrace();
                            }
                        }
                    }
                    // On a query error an empty list is emitted.
                    emitter.onNext(taskLists);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onNext(new ArrayList<>());
                }
                emitter.onComplete();
            }
        }))
                .onErrorReturnItem(new ArrayList<>())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * 获取特殊任务任务清单的ID值
     */
    public List<String> getSpecialListGuids() {
        // Runs synchronously and parses the account setting taskListGuids as a JSON array. Any
        // exception while reading or parsing is logged and leaves the list empty.
        List<String> guids = new ArrayList<>();
        try {
            String count = AppComponents.accountManager().getCurrentAccount().getSettings().taskListGuids.getValue();
            JSONArray jsonArray = new JSONArray(count);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString returns a string for every index, so non-string elements are
                    // converted rather than rejected.
                    guids.add(jsonArray.optString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return guids;
    }

    /**
     * 根据guid获取任务清单信息
     *
     * @param guid 任务清单的标识
     * @return 任务清单实体
     */
    public Observable<TaskList> getTaskByGuid(final String guid) {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new ObservableOnSubscribe<TaskList>() {
            @Override
            public void subscribe(ObservableEmitter<TaskList> emitter) throws Exception {
                // Only an active 0, data_type 1 row with this guid qualifies; if several match,
                // the cursor's first row is used.
                String selection = "guid=? AND data_type=? AND active=?";
                String[] args = new String[]{guid, String.valueOf(1), String.valueOf(0)};
                Cursor cursor = null;
                try {
                    cursor = account.getQueryHelper().query(TaskUris.TASK_URI, null, selection, args, null);
                    if (cursor != null && cursor.getCount() != 0) {
                        cursor.moveToNext();
                        emitter.onNext(TaskList.fromCursor(cursor));
                    } else {
                        emitter.onNext(null);
                    }
                } catch (Exception e) {
                    // On error the stream fails, so the empty TaskList fallback is returned
                    // instead of an error.
                    if (cursor != null) cursor.close();
                    emitter.onError(e);
                    return;
                } finally {
                    if (cursor != null) cursor.close();
                }
                emitter.onComplete();
            }
        }))
                .onErrorReturnItem(TaskList.newTaskList().build())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 统计今日、最近七天以及收集箱中的任务数量
     */
    public Observable<Map<String, Integer>> getTaskCounts() {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new ObservableOnSubscribe<Map<String, Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, Integer>> emitter) throws Exception {
                // Each boundary turns a local calendar date into epoch milliseconds.
                // date('now','localtime') gives today's local date, strftime('%s', ..., 'utc')
                // reads it as local midnight and converts it to UTC seconds, and *1000 matches the
                // millisecond scale of due_time. Today counts task_state 1 tasks due from today's
                // local midnight up to, but not including, tomorrow's. The seven-day sum has no
                // task_state filter and spans from seven days before to seven days after. The
                // inbox sum counts task_state 1 tasks whose task_list_id is "default".
                String query = "SELECT " +
                        "SUM(CASE WHEN due_time>=strftime('%s', date('now', 'localtime'), 'utc')*1000 AND due_time<strftime('%s', date('now', '1 days', 'localtime'), 'utc')*1000 AND task_state=1 AND data_type=0 AND active=0 THEN 1 ELSE 0 END) today_task_count," +
                        "SUM(CASE WHEN due_time>strftime('%s', date('now', '-7 days', 'localtime'), 'utc')*1000 AND due_time<strftime('%s', date('now', '7 days', 'localtime'), 'utc')*1000 AND data_type=0 AND active=0 THEN 1 ELSE 0 END) recent_seven_day_task_count," +
                        "SUM(CASE WHEN task_list_id=\"default\" AND data_type=0 AND task_state=1 AND active=0 THEN 1 ELSE 0 END) inbox_task_count " +
                        "FROM task;";
                SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
                Cursor cursor = db.rawQuery(query, null);
                Map<String, Integer> result = new HashMap<>(4);
                // An aggregate query without GROUP BY yields exactly one row, so the three keys
                // are filled whenever the query succeeds. Otherwise an empty map is emitted.
                if (cursor != null && cursor.getCount() == 1 && cursor.moveToNext()){
                    try {
                        result.put("today_task_count", cursor.getInt(cursor.getColumnIndex("today_task_count")));
                        result.put("recent_seven_day_task_count", cursor.getInt(cursor.getColumnIndex("recent_seven_day_task_count")));
                        result.put("inbox_task_count", cursor.getInt(cursor.getColumnIndex("inbox_task_count")));
                    } finally {
                        cursor.close();
                    }
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        })).onErrorReturnItem(new HashMap<>(0))
           .subscribeOn(io.reactivex.schedulers.Schedulers.io())
           .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<List<TaskList>> getTasksExcludingDefault() {
        // Mutates the list that getAllTasks emitted, removing at most one entry with guid
        // "default". Because getAllTasks puts that entry first, the loop normally stops at index
        // 0. A null or empty list passes through unchanged.
        return getAllTasks()
                .map(new io.reactivex.functions.Function<List<TaskList>, List<TaskList>>() {
                    @Override
                    public List<TaskList> apply(List<TaskList> list) throws Exception {
                        if (list == null || list.size() == 0) {
                            return list;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            TaskList task = list.get(i);
                            if (NullSafeStrings.contentEquals(task.guid, "default")) {
                                list.remove(task);
                                break;
                            }
                        }
                        return list;
                    }
                });
    }

    /**
     * 获取所有的任务清单
     *
     * @return 任务清单列表
     */
    public Observable<List<TaskList>> getAllTasks() {
        // Fetches active data_type 1 rows with the newest creation first, then moves the "default"
        // list to index 0. For example, created order C, default, A comes out as default, C, A.
        Observable<List<TaskList>> itemObs = io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<List<TaskList>>(new ObservableOnSubscribe<List<TaskList>>() {
            @Override
            public void subscribe(ObservableEmitter<List<TaskList>> emitter) throws Exception {
                List<TaskList> results = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = account.getQueryHelper().query(TaskUris.TASK_URI, null, "data_type=1 AND active=0", null, "create_time DESC");
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            TaskList task = TaskList.fromCursor(cursor);
                            if (NullSafeStrings.contentEquals(task.guid, "default")) {
                                results.add(0, task);
                            } else {
                                results.add(task);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure partway through emits the rows read so far instead of an error.
                    if (cursor != null) cursor.close();
                    emitter.onNext(results);
                    emitter.onComplete();
                    return;
                } finally {
                    if (cursor != null) cursor.close();
                }
                emitter.onNext(results);
                emitter.onComplete();
            }
        }));

        // Supplies per-list open-task counts. A failing count query becomes an empty map, so the
        // zip below still emits.
        Observable<Map<String, Integer>> countObs = io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<Map<String, Integer>>(new TaskCountsByList(this)))
                .onErrorReturnItem(new HashMap<>(0))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

        // zip pairs the single list with the single map, so it emits once both sources have
        // emitted. A list missing from the map keeps its existing taskCount.
        return Observable.zip(itemObs, countObs, new io.reactivex.functions.BiFunction<List<TaskList>, Map<String, Integer>, List<TaskList>>() {
            @Override
            public List<TaskList> apply(List<TaskList> taskLists, Map<String, Integer> counts) throws Exception {
                if (taskLists != null && taskLists.size() > 0) {
                    if (counts != null && counts.size() > 0) {
                        for (TaskList task : taskLists) {
                            if (counts.get(task.guid) != null) {
                                task.taskCount = counts.get(task.guid);
                            }
                        }
                    }
                }
                return taskLists;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .onErrorReturnItem(new ArrayList<>());
    }

    /**
     * 保存任务清单
     *
     * @param t 新增清单
     */
    public Observable<Boolean> saveTask(TaskList t) {
        // Unlike createTask, no fields are stamped and no schedulers are applied. The write runs
        // on the subscribing thread, and the stream completes without a Boolean.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new TaskSaveSubscribe(this, t)))
                .onErrorReturnItem(false);
    }

    public Observable<Boolean> saveTasks(final List<TaskList> clientTaskLists) {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Each list is written independently; a failed write is logged and the rest are
                // still attempted. A null or empty input completes at once, and no Boolean item is
                // ever emitted.
                if (clientTaskLists != null && !clientTaskLists.isEmpty()) {
                    for (TaskList task : clientTaskLists) {
                        try {
                            ProviderWriteHelper helper = account.getProviderWriteHelper();
                            helper.insertOrReplace(TaskUris.TASK_URI, task.toContentValues(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                emitter.onComplete();
            }
        }))
                .onErrorReturnItem(false);
    }

    /**
     * 更新或新增数据
     */
    public long upsertTask(SQLiteDatabase db, TaskList task) {
        // Returns the number of rows updated, the new row id from an insert, or 0 when nothing is
        // written.
        long effectRow = 0;
        boolean exists = false;
        try {
            String where = "guid=? AND updated_time<=?";
            String[] wheres = new String[]{task.guid, String.valueOf(task.clientUpdatedTime)};
            effectRow = db.update("task", task.toContentValues(), where, wheres);
            if (effectRow > 0) {
                return effectRow;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An update error returns 0 without attempting the insert.
            return effectRow;
        }

        // Zero updated rows means either the guid is absent or the stored row is newer. Example:
        // stored updated_time 900 with clientUpdatedTime 800 updates nothing, the guid query finds
        // the row, and 0 is returned so the newer row stays. An unknown guid is inserted instead.
        try {
            try (Cursor cursor = db.query("task", null, "guid=?", new String[]{task.guid}, null, null, null)) {
                if (cursor != null && cursor.getCount() > 0) {
                    exists = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                exists = false;
            }
            if (!exists) {
                // insert returns the new row id, or -1 on failure, which upsertTasks does not
                // count as written.
                effectRow = db.insert("task", null, task.toContentValues());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effectRow;
    }

    public Observable<Boolean> upsertTasks(List<TaskList> tasks) {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<>(tasks))
                .map(new io.reactivex.functions.Function<List<TaskList>, Boolean>() {
                    @Override
                    public Boolean apply(List<TaskList> list) throws Exception {
                        long effectRows = 0;
                        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
                        try {
                            // Uses the same single-transaction pattern as deleteTasks, so any
                            // exception rolls back every upsert in the batch.
                            db.beginTransaction();
                            for (TaskList task : list) {
                                long rs = upsertTask(db, task);
                                if (rs > 0) {
                                    effectRows++;
                                }
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            db.endTransaction();
                        }
                        // A list whose stored row is newer counts as not written. A batch
                        // containing one therefore returns false even though the transaction
                        // commits.
                        return effectRows == list.size();
                    }
                })
                .onErrorReturnItem(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public Observable<Boolean> updateTask(TaskList t) {
        // Stamps the caller's object before subscription, then hands it to TaskNoteUpdate on the
        // io scheduler. The Boolean is delivered on the main thread, with false in place of an
        // error.
        t.updatedTime = System.currentTimeMillis();
        t.dirty = 1;
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new TaskNoteUpdate(this, t)))
                .onErrorReturnItem(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(io.reactivex.internal.functions.Functions.emptyConsumer())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
}
