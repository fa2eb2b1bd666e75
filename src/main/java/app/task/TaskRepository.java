package app.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.task.model.Task;
import com.evernote.util.ReminderUtil;

import app.taskquery.TaskQueryType;
import com.obnevio.task.matrix.helper.TaskPriorityHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;

/**
 * Tasks (rows of the task table with data_type=0) of an account: counts, lookups, saves and the
 * sync bookkeeping. active=0 is a live task, active=1 a deleted one; dirty=1 marks a change the
 * next sync sends; sync_state -1 marks a task created here and not yet synced.
 */
public class TaskRepository extends AccountTask<Task> {

    private static final Logger2 LOG = Logger2.forClass(TaskRepository.class);

    /** Guid of the inbox list, where tasks go when their list is removed. */
    public static final String INBOX_LIST_GUID = "default";

    public TaskRepository() {
        super();
    }

    public TaskRepository(BaseAccount account) {
        super(account);
    }

    /** The tasks of a removed list and whether they are deleted with it (else moved to the inbox). */
    static class PendingSaveSource {
        final TaskRepository repository;
        final boolean deleted;

        PendingSaveSource(TaskRepository repository, boolean deleted) {
            this.repository = repository;
            this.deleted = deleted;
        }
    }

    /** Number of live tasks. Runs on the calling thread; 0 when the query fails. */
    public int taskCount() {
        Cursor cursor = null;
        try {
            cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM task WHERE data_type=? AND active=?", new String[]{"0", "0"});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            LOG.error("taskCount", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Updates the task's row unless the stored row is newer than the task's client update time,
     * and inserts it when no row has its guid. Returns the rows changed (or the new row id).
     */
    static long upsertTask(TaskRepository store, SQLiteDatabase db, Task task) {
        long effectRow = 0;
        try {
            effectRow = db.update("task", task.toContentValues(), "guid=? AND updated_time<=?",
                    new String[]{task.guid, String.valueOf(task.clientUpdatedTime)});
            if (effectRow > 0) {
                return effectRow;
            }
            boolean exists;
            try (Cursor cursor = db.query("task", new String[]{"guid"}, "guid=?", new String[]{task.guid}, null, null, null)) {
                exists = cursor != null && cursor.getCount() > 0;
            }
            if (!exists) {
                effectRow = db.insert("task", null, task.toContentValues());
            }
        } catch (Exception e) {
            LOG.error("upsertTask", e);
        }
        return effectRow;
    }

    /** Puts the task into the inbox list and marks it changed. */
    static void setInboxDefaults(TaskRepository repository, Task task) {
        task.taskListId = INBOX_LIST_GUID;
        task.dirty = 1;
        task.updatedTime = System.currentTimeMillis();
    }

    /** Saves a new task (fresh guid unless it has one) and marks it for sync; emits whether it was stored. */
    public Observable<Boolean> insert(Task task) {
        if (task.guid == null || task.guid.isEmpty()) {
            task.guid = Evernote.generateGuid();
        }
        long now = System.currentTimeMillis();
        if (task.createTime <= 0) {
            task.createTime = now;
        }
        task.updatedTime = now;
        task.clientUpdatedTime = now;
        task.dirty = 1;
        task.syncState = -1;
        return Observable.just(task)
                .flatMap(new TaskInsertFunction(this))
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Saves the task's current state (updating its row, or inserting it when new) and marks it for
     * sync; a stored task with a reminder has the reminder service scan again (it arms only what
     * its last scan found), as the input's save does.
     */
    public Observable<Boolean> saveTask(Task task) {
        long now = System.currentTimeMillis();
        task.updatedTime = now;
        task.clientUpdatedTime = now;
        task.dirty = 1;
        return Observable.just(task)
                .flatMap(new TaskInsertFunction(this))
                .onErrorReturnItem(false)
                .doOnNext(stored -> {
                    if (stored && task.reminderTime > 0) {
                        ReminderUtil.startReminderService();
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /** Stores the tasks a sync brought; true when every one was stored. */
    public Observable<Boolean> upsertTasks(List<Task> tasks) {
        return Observable.just(tasks)
                .map(new Function<List<Task>, Boolean>() {
                    @Override
                    public Boolean apply(List<Task> list) throws Exception {
                        long effectRows = 0;
                        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
                        db.beginTransaction();
                        try {
                            for (Task task : list) {
                                if (upsertTask(TaskRepository.this, db, task) > 0) {
                                    effectRows++;
                                }
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        return effectRows == list.size();
                    }
                })
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io());
    }

    /** Removes the rows of tasks the server deleted, unless the row changed after the client's copy. */
    public Observable<Boolean> deleteTasks(List<Task> tasks) {
        return Observable.just(tasks)
                .map(new Function<List<Task>, Boolean>() {
                    @Override
                    public Boolean apply(List<Task> list) throws Exception {
                        long effectRows = 0;
                        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
                        db.beginTransaction();
                        try {
                            for (Task task : list) {
                                if (db.delete("task", "guid=? AND data_type=0 AND updated_time<=?",
                                        new String[]{task.guid, String.valueOf(task.clientUpdatedTime)}) > 0) {
                                    effectRows++;
                                }
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        return effectRows == list.size();
                    }
                })
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Changed tasks for the next sync, each with its operation: 0 create (never synced, live),
     * 1 update (synced, live), 2 delete (synced, deleted). A never-synced deleted task is left out.
     */
    public Observable<List<Task>> getDirtyTasks() {
        return Observable.create(new ObservableOnSubscribe<List<Task>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Task>> emitter) throws Exception {
                List<Task> tasks = new ArrayList<>();
                SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
                try (Cursor cursor = db.rawQuery("SELECT * FROM task WHERE dirty=? AND data_type=?", new String[]{"1", "0"})) {
                    while (cursor != null && cursor.moveToNext()) {
                        Task task = Task.fromCursor(cursor);
                        if (task.syncTime <= 0 && task.active == 0) {
                            task.operation = 0;
                            tasks.add(task);
                        } else if (task.syncTime > 0 && task.active == 0) {
                            task.operation = 1;
                            tasks.add(task);
                        } else if (task.syncTime > 0 && task.active == 1) {
                            task.operation = 2;
                            tasks.add(task);
                        }
                    }
                }
                emitter.onNext(tasks);
                emitter.onComplete();
            }
        })
                .onErrorReturnItem(new ArrayList<Task>())
                .subscribeOn(Schedulers.io());
    }

    /** The task with this guid (live or deleted), read off the main thread; completes empty when there is none. */
    public Observable<Task> observeTaskByGuid(final String guid) {
        return Observable.create(new ObservableOnSubscribe<Task>() {
            @Override
            public void subscribe(ObservableEmitter<Task> emitter) throws Exception {
                SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
                try (Cursor cursor = db.query("task", null, "guid=? AND data_type=0", new String[]{guid}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        emitter.onNext(Task.fromCursor(cursor));
                    }
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Same as {@link #observeTaskByGuid(String)}. */
    public Observable<Task> getTask(String guid) {
        return observeTaskByGuid(guid);
    }

    /** Marks the task deleted (active=1) and changed; emits whether its row was updated. */
    public Observable<Boolean> markTaskDeleted(Task task) {
        task.active = 1;
        task.dirty = 1;
        task.updatedTime = System.currentTimeMillis();
        return Observable.create(new TaskUpdateOnSubscribe(this, task))
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io());
    }

    /** Marks the task with this guid finished (task_state 0, finished now) or open again (task_state 1). */
    public Observable<Boolean> setTaskFinishedByGuid(final String guid, final boolean finished) {
        return Observable.fromCallable(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                long now = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put("task_state", finished ? 0 : 1);
                values.put("finished_time", finished ? now : -1L);
                values.put("dirty", 1);
                values.put("updated_time", now);
                return account.getDatabaseHelper().getWritableDatabase()
                        .update("task", values, "guid=? AND data_type=0", new String[]{guid}) > 0;
            }
        })
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io());
    }

    /** Live tasks of a list, in list order. */
    public Observable<List<Task>> getChildTasks(String listGuid) {
        return queryLiveTasks("task_list_id=?", new String[]{listGuid});
    }

    /** Live tasks due today. */
    public Observable<List<Task>> getTodayTasks() {
        long start = startOfToday();
        return queryLiveTasks("due_time>=? AND due_time<?",
                new String[]{String.valueOf(start), String.valueOf(start + java.util.concurrent.TimeUnit.DAYS.toMillis(1))});
    }

    /** Live tasks due from today through the next six days. */
    public Observable<List<Task>> getNextSevenDaysTasks() {
        long start = startOfToday();
        return queryLiveTasks("due_time>=? AND due_time<?",
                new String[]{String.valueOf(start), String.valueOf(start + java.util.concurrent.TimeUnit.DAYS.toMillis(7))});
    }

    /** The live tasks of a named query (see {@link TaskQueryType}), on the main thread. */
    public Observable<List<Task>> queryTasks(TaskQueryType type) {
        long now = System.currentTimeMillis();
        Observable<List<Task>> tasks;
        switch (type) {
            case EXPIRED:
                tasks = queryLiveTasks("task_state=1 AND due_time>0 AND due_time<?",
                        new String[]{String.valueOf(now)});
                break;
            case FOR_PROMPT:
            default:
                long endOfToday = startOfToday() + java.util.concurrent.TimeUnit.DAYS.toMillis(1);
                tasks = queryLiveTasks("task_state=1 AND due_time>0 AND due_time<?",
                        new String[]{String.valueOf(endOfToday)});
                break;
        }
        return tasks.observeOn(AndroidSchedulers.mainThread());
    }

    /** A pending save of a task's current state; {@link #commit()} writes it on the calling thread. */
    public static class TaskUpdate {
        private final TaskRepository repository;
        private final Task task;

        TaskUpdate(TaskRepository repository, Task task) {
            this.repository = repository;
            this.task = task;
        }

        /** Writes the task and marks it for sync; true when a row was stored. */
        public boolean commit() {
            Boolean stored = repository.saveTask(task).blockingFirst(false);
            return stored != null && stored;
        }
    }

    /** The save of the task's current state, written when the caller commits it. */
    public TaskUpdate updateTask(Task task) {
        return new TaskUpdate(this, task);
    }

    /** Open tasks due today and tasks finished today, on the main thread. */
    public Observable<List<Task>> queryToday() {
        long start = startOfToday();
        long end = start + java.util.concurrent.TimeUnit.DAYS.toMillis(1);
        return queryLiveTasks("((task_state=1 AND due_time>=? AND due_time<?) OR (task_state=0 AND finished_time>=? AND finished_time<?))",
                new String[]{String.valueOf(start), String.valueOf(end), String.valueOf(start), String.valueOf(end)})
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Live tasks due from today through the next six days, on the main thread. */
    public Observable<List<Task>> queryRecentSevenDays() {
        return getNextSevenDaysTasks().observeOn(AndroidSchedulers.mainThread());
    }

    /** Finished live tasks, on the main thread. */
    public Observable<List<Task>> queryCompleted() {
        return queryLiveTasks("task_state=0", new String[0]).observeOn(AndroidSchedulers.mainThread());
    }

    /** Live tasks of a list ({@link #INBOX_LIST_GUID} is the inbox), on the main thread. */
    public Observable<List<Task>> queryByList(String listGuid) {
        return getChildTasks(listGuid).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Live tasks of a priority level (a quadrant) for a time filter of the matrix (0 all, 1 today,
     * 2 three days, 3 seven days, 4 this month, 5 no due time, 6 unfinished), restricted to a list
     * unless listGuid is empty or "all_task_list": the quadrant's query of {@link TaskPriorityHelper}.
     */
    public Observable<List<Task>> queryByPriority(final int priority, final int filter, final String listGuid) {
        return Observable.create(new ObservableOnSubscribe<List<Task>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Task>> emitter) throws Exception {
                List<Task> tasks = new ArrayList<>();
                try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                        TaskPriorityHelper.buildWhereClause(listGuid == null ? "" : listGuid, filter, priority), null)) {
                    while (cursor.moveToNext()) {
                        tasks.add(Task.fromCursor(cursor));
                    }
                }
                emitter.onNext(tasks);
                emitter.onComplete();
            }
        }).onErrorReturnItem(new ArrayList<Task>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Live tasks of a filter (EXPIRED: open with a passed due time), on the main thread. */
    public Observable<List<Task>> queryByFilter(query.TaskFilter filter) {
        return queryTasks(TaskQueryType.EXPIRED);
    }

    /**
     * Whether the list is a cooperation (shared) list, as the task service says; false when it
     * cannot be asked. On the main thread.
     */
    public Observable<Boolean> checkListCooperation(final String listGuid) {
        return Observable.fromCallable(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                org.json.JSONObject body = new org.json.JSONObject();
                body.put("inventoryGuid", listGuid);
                httprequest.RequestBuilder builder = httpclient.HttpClient.getInstance().postString();
                builder.url(ai.ShardUrls.baseUrl() + "/third/tasks/app/inventory/cooperation/state");
                builder.addHeader("authorization", account.getAuthToken());
                builder.content(body.toString());
                okhttp3.Response response = builder.executeSync();
                if (response == null) {
                    return false;
                }
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        return false;
                    }
                    org.json.JSONObject json = new org.json.JSONObject(response.body().string());
                    org.json.JSONObject data = json.optJSONObject("data");
                    return (data != null ? data : json).optBoolean("cooperationStatus", false);
                } finally {
                    response.close();
                }
            }
        })
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Saves the tasks' current state; markDirty also marks them for the next sync. On the main thread. */
    public Observable<Boolean> updateTasks(List<Task> tasks, final boolean markDirty) {
        return Observable.just(tasks)
                .map(new Function<List<Task>, Boolean>() {
                    @Override
                    public Boolean apply(List<Task> list) throws Exception {
                        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
                        boolean all = true;
                        long now = System.currentTimeMillis();
                        for (Task task : list) {
                            task.updatedTime = now;
                            task.clientUpdatedTime = now;
                            if (markDirty) {
                                task.dirty = 1;
                            }
                            all &= db.update("task", task.toContentValues(), "guid=?", new String[]{task.guid}) > 0;
                        }
                        return all;
                    }
                })
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Saves the task's current state (see {@link #updateTasks(List, boolean)}). */
    public Observable<Boolean> updateTask(Task task, boolean markDirty) {
        List<Task> tasks = new ArrayList<>();
        tasks.add(task);
        return updateTasks(tasks, markDirty);
    }

    /** Saves a changed due time of the task and marks it for sync. */
    public Observable<Boolean> updateDueTime(Task task) {
        return updateTask(task, true);
    }

    /** Saves a finished/unfinished change of the task and marks it for sync. */
    public Observable<Boolean> updateTaskState(Task task) {
        return updateTask(task, true);
    }

    /**
     * Saves the task's current state together with its linked notes (task_note rows of the task
     * are replaced by {@code task.taskNotes}); emits whether the task was stored.
     */
    public Observable<Boolean> saveTaskWithNotes(final Task task) {
        return saveTask(task).map(new TaskNotesWriter(this, task));
    }

    /** After a task was stored, replaces its task_note rows by {@code task.taskNotes}. */
    static final class TaskNotesWriter implements Function<Boolean, Boolean> {
        private final TaskRepository repository;
        private final Task task;

        TaskNotesWriter(TaskRepository repository, Task task) {
            this.repository = repository;
            this.task = task;
        }

        @Override
        public Boolean apply(Boolean stored) {
            if (stored && task.taskNotes != null) {
                SQLiteDatabase db = repository.account.getDatabaseHelper().getWritableDatabase();
                TaskNoteHelper noteHelper = new TaskNoteHelper();
                noteHelper.deleteByTaskGuid(db, task.guid);
                for (com.evernote.task.model.TaskNote note : task.taskNotes) {
                    note.taskId = task.guid;
                }
                noteHelper.insertTaskNotes(db, task.taskNotes);
            }
            return stored;
        }
    }

    /**
     * One new task per line (e.g. the lines an assistant made of the user's text), all with the
     * same list, due and reminder times, linked notes and priority; each element inserts one task
     * when subscribed and emits whether it was stored. {@code content} becomes each task's
     * description.
     */
    public Iterable<Observable<Boolean>> createRepeatTasks(List<String> lines, String content, String listGuid,
                                                          long dueTime, boolean includeTime, long reminderTime,
                                                          int reminderType, List<com.evernote.task.model.TaskNote> notes,
                                                          int priority) {
        List<Observable<Boolean>> inserts = new ArrayList<>();
        for (String line : lines) {
            final Task task = Task.newTask()
                    .setTitle(line)
                    .setDescription(content)
                    .setTaskListId(listGuid)
                    .setDueTime(dueTime)
                    .setIncludeTimeInDueTime(includeTime)
                    .setReminderTime(reminderTime)
                    .setReminderType(reminderType)
                    .setPriorityLevel(priority)
                    .setTaskState(1)
                    .setTaskNotes(notes)
                    .build();
            inserts.add(Observable.defer(new java.util.concurrent.Callable<io.reactivex.ObservableSource<Boolean>>() {
                @Override
                public io.reactivex.ObservableSource<Boolean> call() {
                    return insert(task).map(new TaskNotesWriter(TaskRepository.this, task));
                }
            }));
        }
        return inserts;
    }

    /** Number of open (task_state=1) live tasks in a list. */
    public Observable<Integer> countIncompleteTasksInList(final String listGuid) {
        return Observable.fromCallable(new java.util.concurrent.Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                        "SELECT COUNT(*) FROM task WHERE data_type=0 AND active=0 AND task_state=1 AND task_list_id=?",
                        new String[]{listGuid})) {
                    return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
                }
            }
        })
                .onErrorReturnItem(0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Number of repeat rules in use (see {@link TaskRuleDao#getRepeatingRules()}). */
    public Observable<Integer> observeActiveRuleCount() {
        return new TaskRuleDao().getRepeatingRules()
                .count()
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long count) {
                        return count.intValue();
                    }
                })
                .toObservable();
    }

    private static long startOfToday() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Live tasks (data_type=0, active=0) matching the extra selection, by sort index. */
    private Observable<List<Task>> queryLiveTasks(final String selection, final String[] args) {
        return Observable.create(new ObservableOnSubscribe<List<Task>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Task>> emitter) throws Exception {
                List<Task> tasks = new ArrayList<>();
                SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
                try (Cursor cursor = db.query("task", null, "data_type=0 AND active=0 AND " + selection, args,
                        null, null, "sort_index ASC")) {
                    while (cursor != null && cursor.moveToNext()) {
                        tasks.add(Task.fromCursor(cursor));
                    }
                }
                emitter.onNext(tasks);
                emitter.onComplete();
            }
        })
                .onErrorReturnItem(new ArrayList<Task>())
                .subscribeOn(Schedulers.io());
    }

    /** Moves the live tasks of a list into the inbox, inside the caller's transaction on db. */
    public void moveTasksToInbox(SQLiteDatabase db, String listGuid) {
        ContentValues values = new ContentValues();
        values.put("task_list_id", INBOX_LIST_GUID);
        values.put("dirty", 1);
        values.put("updated_time", System.currentTimeMillis());
        db.update("task", values, "task_list_id=? AND data_type=0 AND active=0", new String[]{listGuid});
    }

    /**
     * Handles the live tasks of a removed list: deleted with it when deleted is true, else the
     * not yet synced ones go to the inbox. Emits true once all were handled.
     */
    public Observable<Boolean> removeTaskList(final String listGuid, boolean deleted) {
        final PendingSaveSource source = new PendingSaveSource(this, deleted);
        return Observable.create(new ObservableOnSubscribe<List<Task>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Task>> emitter) throws Exception {
                List<Task> tasks = new ArrayList<>();
                SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
                try (Cursor cursor = db.query("task", null, "task_list_id=? AND data_type=0 AND active=0",
                        new String[]{listGuid}, null, null, null)) {
                    while (cursor != null && cursor.moveToNext()) {
                        tasks.add(Task.fromCursor(cursor));
                    }
                }
                emitter.onNext(tasks);
                emitter.onComplete();
            }
        })
                .flatMap(new Function<List<Task>, Observable<Task>>() {
                    @Override
                    public Observable<Task> apply(List<Task> tasks) {
                        return Observable.fromIterable(tasks);
                    }
                })
                .flatMap(new PendingTaskMapper(source))
                .toList()
                .map(new Function<List<Boolean>, Boolean>() {
                    @Override
                    public Boolean apply(List<Boolean> results) {
                        return true;
                    }
                })
                .toObservable()
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io());
    }
}
