/*
 * Reads and writes task repeat rules in the account's task_rule SQLite table, and wraps each
 * operation in an RxJava Observable that runs on the io scheduler. Saving a task's rule first
 * persists the new rule as active, then, only on success, persists the old rule as inactive.
 * Updates, deletes and dirty-marking match a row by rule_guide and also require the stored
 * client_update_time to be at most the caller's, so a row stored with a later time is left
 * untouched. Sync code reads the dirty rules and the highest sync_time, and
 * deactivateDuplicateRules leaves only the newest active rules in each task group. Bulk writes run
 * inside one transaction.
 */
package app.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.Task;
import com.evernote.task.model.TaskRepeatRule;

import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.observable.ObservableJust;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * The account field used for every database and query-helper access is inherited, since it is not
 * declared here.
 */
public class TaskRuleDao extends LoggedAccountTask<TaskRepeatRule> {

    /**
     * Returns the result of the new rule's save, or the old rule's deactivation result when that
     * second save runs.
     */
    public Observable<Boolean> saveRuleForTask(final TaskRepeatRule oldRule, final TaskRepeatRule newRule, final Task task) {

        // fillRuleFromTask runs here, when saveRuleForTask is called, not when the Observable is
        // subscribed, so newRule is already mutated even if nobody subscribes.
        return persistRule(fillRuleFromTask(newRule, task, true))
                .flatMap(new io.reactivex.functions.Function<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> apply(Boolean success) throws Exception {
                        Observable<Boolean> deactivateOldRule;

                        // The old rule is deactivated only when the new save succeeded, the task
                        // reports a rule and the old rule has a guid; a blank old guid would make
                        // persistRule return false anyway.
                        if(success && task.hasRule() && !TextUtils.isEmpty(oldRule.ruleGuid)){

                            // oldRule is mutated only at this point, after the new rule's save has
                            // emitted. Because persistRule observes on the main thread, this
                            // function also runs on the main thread.
                            deactivateOldRule = persistRule(fillRuleFromTask(oldRule, task, false));
                        } else{

                            // Passes the first save's result through unchanged, so a failed save
                            // of the new rule still reaches the caller as false.
                            deactivateOldRule = io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<>(success));
                        }

                        return deactivateOldRule;
                    }
                }, false, Integer.MAX_VALUE);
    }

    /**
     * Deletes every rule in one transaction and emits true only if each rule removed at least one
     * row. An empty list emits true without deleting anything.
     */
    public Observable<Boolean> deleteRules(List<TaskRepeatRule> rules) {

        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<>(rules))
                .map(new io.reactivex.functions.Function<List<TaskRepeatRule>, Boolean>() {
                    @Override
                    public Boolean apply(List<TaskRepeatRule> rules) {
                        long deleteCount = 0;

                        SQLiteDatabase sqLiteDatabase = account.getDatabaseHelper().getWritableDatabase();

                        try {
                            // One transaction covers the whole list, so either all matched rows
                            // commit together or, on an exception, none of them do.
                            sqLiteDatabase.beginTransaction();

                            for (TaskRepeatRule rule : rules) {
                                // deleteRule rethrows as a RuntimeException. That skips
                                // setTransactionSuccessful, so the transaction rolls back and the
                                // count stays short of the list size.
                                if (deleteRule(sqLiteDatabase, rule) > 0) {

                                    ++deleteCount;
                                }
                            }

                            // This is still reached when some rules matched no row, so the
                            // deletions that did match are committed even though the method then
                            // reports false.
                            sqLiteDatabase.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            sqLiteDatabase.endTransaction();
                        }

                        // With 3 rules where one has a stored client_update_time later than the
                        // rule's own, deleteCount is 2, 2 != 3, and the result is false while the
                        // other two deletions stay committed.
                        return deleteCount == rules.size();
                    }
                })
                .onErrorReturnItem(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Returns the number of rows deleted: 0 when the guid is unknown or the stored row has a later
     * client_update_time. A database error is rethrown unchecked so callers can abort their
     * transaction.
     */
    public long deleteRule(SQLiteDatabase sqLiteDatabase, TaskRepeatRule rule) {
        long affectedRow = 0;

        try {

            // The time guard stops a stale in-memory rule from deleting a row that was updated
            // after the rule was read.
            String   whereClause = "rule_guide =? AND client_update_time <=? ";
            String[] selectionArg={rule.ruleGuid, String.valueOf(rule.clientUpdateTime)};

            affectedRow = sqLiteDatabase.delete(
                    "task_rule",
                    whereClause,
                    selectionArg);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return affectedRow;
    }

    /**
     * @param taskGroupGuid task group whose rules are counted
     * @return number of active rules that reference the task group
     */
    public int countActiveTasks(SQLiteDatabase database, String taskGroupGuid) {
        // Stays 0 when the query fails or returns no row, so a database error reads the same as a
        // group with no active rules.
        int count = 0;

        try {
            String rawQuery = "SELECT COUNT(*) task_count " +
                    "FROM task_rule" +
                    " WHERE is_active =1 " +
                    " AND ref_task_group_guid=?";
            String[] selectedArgs = {taskGroupGuid};

            // try-with-resources closes the cursor even when reading the count throws.
            try (Cursor c = database.rawQuery(rawQuery, selectedArgs)) {

                if (c != null && c.getCount() > 0 && c.moveToFirst()) {

                    // COUNT(*) is aliased to task_count so the column can be looked up by name.
                    count = c.getInt(c.getColumnIndex("task_count"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * @return Observable<active recurrent rules>
     */
    public Observable<TaskRepeatRule> getRepeatingRules() {

        // Emits each matching rule one at a time and then completes. A query error is only
        // printed, so it looks the same as finding no rules.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new ObservableOnSubscribe<TaskRepeatRule>() {
            @Override
            public void subscribe(ObservableEmitter<TaskRepeatRule> emitter) throws Exception {
                SQLiteDatabase sqLiteDatabase = account.getDatabaseHelper().getReadableDatabase();

                try {
                    // For each task group, only the rule with the group's newest active
                    // created_time is kept, and only when its referenced task row has active=0.
                    // Each group's rules are compared only with that group's own newest time.
                    String rawQuery = "SELECT task_rule.* FROM task_rule" +
                            " INNER JOIN task" +
                            " ON task_rule.ref_task_group_guid=task.parent_id" +
                            " AND task_rule.ref_task_guid=task.guid" +
                            " WHERE is_active=1" +
                            " AND active=0" +
                            " AND task_rule.created_time IN ( " +
                                "SELECT MAX(tr.created_time) " +
                                "FROM task_rule tr" +
                                " WHERE tr.is_active =1 " +
                                " AND tr.ref_task_group_guid = task_rule.ref_task_group_guid" +
                            " ) ORDER BY created_time DESC";

                    // The query has no placeholders, so the selection arguments are null.
                    try (Cursor c = sqLiteDatabase.rawQuery(rawQuery, null)) {

                        if (c != null && c.getCount() > 0) {

                            while (c.moveToNext()) {

                                TaskRepeatRule rule = TaskRepeatRule.fromCursor(c);

                                // Rules whose repeatStyle is 0 are dropped even when the query
                                // matched them.
                                if(rule.repeatStyle !=0) emitter.onNext(rule);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Completion is signalled after the try/catch, so subscribers always get
                // onComplete, with or without an error.
                emitter.onComplete();
            }
        })).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Emits one list of all rows with dirty=1, each tagged with an operation code, and then
     * completes.
     */
    public Observable<List<TaskRepeatRule>> getDirtyRules() {

        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new ObservableOnSubscribe<List<TaskRepeatRule>>() {
            @Override
            public void subscribe(ObservableEmitter<List<TaskRepeatRule>> emitter) throws Exception {
                SQLiteDatabase sqLiteDatabase = account.getDatabaseHelper().getReadableDatabase();
                // The list starts empty, so a table with no dirty rows still emits an empty list.
                ArrayList<TaskRepeatRule> dirtyRules = new ArrayList<>();

                try (Cursor c = sqLiteDatabase.rawQuery("SELECT * FROM task_rule" +
                        " WHERE dirty=1", null)) {

                    if (c != null && c.getCount() > 0) {

                        while(c.moveToNext()) {
                            // The per-row try means a row that fails to parse is skipped and the
                            // remaining rows are still collected.
                            try {

                                TaskRepeatRule rule = TaskRepeatRule.fromCursor(c);

                                // A rule with a positive syncTime is tagged operation 1 and one
                                // with syncTime 0 is tagged operation 0. fillRuleFromTask resets
                                // syncTime to 0, so a freshly activated rule gets 0.
                                if (rule.syncTime > 0) {

                                    rule.operation = 1;
                                } else {

                                    rule.operation = 0;
                                }

                                dirtyRules.add(rule);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    emitter.onNext(dirtyRules);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                emitter.onComplete();
            }
        }))
        .onErrorReturnItem(new ArrayList<>())
        .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Emits the largest sync_time in task_rule, or 0 when none is read. Errors are not caught
     * inside, so they reach onErrorReturnItem and become 0.
     */
    public Observable<Long> getLastSyncTime() {

        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                SQLiteDatabase sqLiteDatabase = account.getDatabaseHelper().getReadableDatabase();
                // Stays 0 when the cursor is null or has no rows.
                long syncTime = 0;
                String rawQuery = "SELECT MAX(sync_time) sync_time FROM task_rule;";

                Cursor c = sqLiteDatabase.rawQuery(rawQuery, null);

                if(c != null && c.getCount() >0){

                    try{
                        // The aggregate query yields a single row, so this loop reads one value.
                        while (c.moveToNext()){

                            syncTime = c.getLong(c.getColumnIndex("sync_time"));
                        }
                    } finally {
                        c.close();
                    }
                }

                emitter.onNext(syncTime);
                emitter.onComplete();
            }
        }))
                .onErrorReturnItem(0L)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     *
     * @param ruleGuid if the ruleGuide is empty return a new {@link TaskRepeatRule}
     *                 otherwise return the rule from local.
     */
    public Observable<TaskRepeatRule> getRuleByGuid(String ruleGuid) {

        // A blank guid, including null, yields a new empty rule without touching the database.
        if(TextUtils.isEmpty(ruleGuid))
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<>(new TaskRepeatRule()));

        Objects.requireNonNull(ruleGuid, "The item is null");

        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<>(ruleGuid))
                .flatMap(new io.reactivex.functions.Function<String, Observable<TaskRepeatRule>>() {
                    @Override
                    public Observable<TaskRepeatRule> apply(String ruleGuid) throws Exception {
                        TaskRepeatRule rule = null;

                        try {

                            // This lookup goes through the account's query helper with the
                            // provider URI, not through the raw database used elsewhere here.
                            Uri    uri           = ProviderContract.TaskRuleUris.TASK_RULE_URI;
                            String selection     = "rule_guide=?";
                            String[] selectedArgs = {ruleGuid};
                            String   sortOrder    = null;

                            try (Cursor c = account.getQueryHelper().query(uri, null, selection, selectedArgs, sortOrder)) {

                                // Only the first matching row is read when several rows share the
                                // guid.
                                if (c != null && c.moveToFirst()) {

                                    rule = TaskRepeatRule.fromCursor(c);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A missing row or a query error also yields a new empty rule, so callers
                        // cannot tell "not found" apart from "new".
                        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<>(rule == null ? new TaskRepeatRule() : rule));
                    }
                }, false, Integer.MAX_VALUE)
                .onErrorReturnItem(new TaskRepeatRule())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Returns false at once for a null rule or a blank guid. Otherwise TaskRuleSave does the write
     * with this DAO and the rule, and its result is delivered on the Android main thread.
     */
    public Observable<Boolean> persistRule(TaskRepeatRule rule) {
        if(rule == null || TextUtils.isEmpty(rule.ruleGuid)){

            // This early result has no scheduler applied, so it is emitted on the subscribing
            // thread.
            return Observable.just(false);
        }

        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new TaskRuleSave(this, rule)))
                .onErrorReturnItem(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Upserts each rule in one transaction and emits true only if each one updated or inserted a
     * row. An empty list emits true.
     */
    public Observable<Boolean> persistRules(final List<TaskRepeatRule> rules) {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<>(rules))
                .map(new io.reactivex.functions.Function<List<TaskRepeatRule>, Boolean>() {
                    @Override
                    public Boolean apply(List<TaskRepeatRule> rules) {
                        long insertCount = 0;

                        SQLiteDatabase sqLiteDatabase = account.getDatabaseHelper().getWritableDatabase();

                        try {

                            sqLiteDatabase.beginTransaction();

                            for(TaskRepeatRule tagLink: rules) {

                                // upsertRule returns 0 for a rule blocked by a newer stored row,
                                // so that rule lowers the count without aborting the others.
                                if(upsertRule(sqLiteDatabase, tagLink) > 0) ++insertCount;
                            }

                            sqLiteDatabase.setTransactionSuccessful();
                        } catch (Exception exc){

                            exc.printStackTrace();
                        }finally{

                            sqLiteDatabase.endTransaction();
                        }

                        // With 4 rules where one is blocked by a later client_update_time, 3 != 4
                        // gives false, but the 3 writes are still committed.
                        boolean didInsertAll = (insertCount == rules.size());

                        return didInsertAll;
                    }
                })
                .onErrorReturnItem(Boolean.FALSE)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }


    /**
     * Tries an update guarded by client_update_time first. If no row matched, it inserts only when
     * no row with that guid exists at all. The return value is either an update count or an insert
     * row id; callers only test whether it is positive.
     */
    public long upsertRule(SQLiteDatabase sqLiteDatabase, TaskRepeatRule rule) {
        long rowId = 0;

        try {

            String w =  "rule_guide =? AND " +
                        "client_update_time <=? ";

            ContentValues values = rule.toContentValues();

            rowId = sqLiteDatabase.update(
                    "task_rule",
                    values,
                    w,
                    new String[]{
                            rule.ruleGuid,
                            String.valueOf(rule.clientUpdateTime)
                    });

            // Suppose the stored time is 200 and the rule's is 150: the update matches 0 rows, the
            // guid exists, nothing is inserted and 0 is returned. With a stored time of 100, the
            // update returns 1 and this branch is skipped.
            if(rowId <= 0) {

                boolean exists = false;

                // check if exists
                String rawQuery = "SELECT * FROM task_rule WHERE rule_guide=?";
                String[] selectorArgs = {rule.ruleGuid};

                // The existence check ignores client_update_time, which prevents inserting a
                // second row for a guid whose stored copy is newer.
                try (Cursor c = sqLiteDatabase.rawQuery(rawQuery, selectorArgs)) {
                    if (c != null && c.getCount() > 0) {

                        exists = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // insert
                if (!exists) {
                    // SQLiteDatabase.insert returns -1 on failure, which callers treat the same as
                    // 0.
                    rowId = sqLiteDatabase.insert("task_rule", null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing unchecked lets persistRules skip setTransactionSuccessful, so the whole
            // batch rolls back.
            throw new RuntimeException(e);
        }

        return rowId;
    }

    /**
     * Works in two stages. The first emits each task group guid with more than one active rule,
     * and the flatMap deactivates the older ones in that group. It emits one true per group
     * handled, or nothing when there are no duplicates.
     */
    public Observable<Boolean> deactivateDuplicateRules() {

        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                SQLiteDatabase sqLiteDatabase = account.getDatabaseHelper().getReadableDatabase();

                try {
                    // Every distinct group is checked, including groups whose rules are all
                    // inactive; those yield a count of 0 and are skipped.
                    String sql = "SELECT DISTINCT ref_task_group_guid FROM task_rule";

                    try (Cursor c = sqLiteDatabase.rawQuery(sql, null)) {

                        if (c != null && c.getCount() > 0) {

                            String  taskGroupGuid = "";
                            int     taskCount     = 0;

                            while (c.moveToNext()) {

                                taskGroupGuid = c.getString(c.getColumnIndex("ref_task_group_guid"));

                                // countActiveTasks reuses this same database handle and returns 0
                                // on error, so a failing group is treated as having no duplicates.
                                taskCount = countActiveTasks(sqLiteDatabase, taskGroupGuid);

                                if (taskCount > 1) {
                                    //ok we got some duplicate...

                                    emitter.onNext(taskGroupGuid);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Completing in finally ends the stream even when the group scan throws
                    // partway, after any groups already emitted.
                    emitter.onComplete();
                }
            }
        }))
        .flatMap(new io.reactivex.functions.Function<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> apply(String taskGroupGuid) throws Exception {
                // The writable handle is needed here because this stage updates rows.
                SQLiteDatabase sqLiteDatabase = account.getDatabaseHelper().getWritableDatabase();

                try {
                    //get the maxDate of the active rules that have this taskGroup id

                    String selection = "select max(created_time) created_time from task_rule where is_active=1 and ref_task_group_guid=?";
                    // MAX over active rules returns the newest created_time, which
                    // fillRuleFromTask sets when a rule is activated.
                    try (Cursor c = sqLiteDatabase.rawQuery(selection, new String[]{taskGroupGuid})) {

                        if (c != null && c.getCount() > 0) {

                            if (c.moveToFirst()) {

                                /*
                                 * Deactivates all active rules that have the same taskGroupId (reference the same task),
                                 * except the active one with the latest created time
                                 */
                                long createdTime = c.getLong(c.getColumnIndex("created_time"));

                                // The strict < keeps every rule at the maximum time active. With
                                // active times 100, 200 and 200, only the rule at 100 is
                                // deactivated and both rules at 200 stay active.
                                String whereClause = "is_active =? " +
                                        "AND created_time <? " +
                                        "AND ref_task_group_guid =? ";

                                String[] whereArgs = {
                                    String.valueOf(1),
                                    String.valueOf(createdTime),
                                    taskGroupGuid
                                };

                                // Deactivated rows are marked dirty with a new client_update_time
                                // so getDirtyRules reports them for sync.
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("dirty", 1);
                                contentValues.put("client_update_time", System.currentTimeMillis());
                                contentValues.put("is_active", 0);

                                sqLiteDatabase.update("task_rule", contentValues, whereClause, whereArgs);
                            }
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

                // Emits true even if the query or update failed, because those errors are only
                // printed.
                return Observable.just(true);
            }
        }, false, Integer.MAX_VALUE)
        .onErrorReturnItem(false)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Marks the rule dirty in the database by rewriting the whole row, under the same
     * client_update_time guard, and emits true when a row changed.
     */
    public Observable<Boolean> markRuleDirty(final TaskRepeatRule rule) {

        Objects.requireNonNull(rule, "The item is null");

        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<>(rule))
                .map(new io.reactivex.functions.Function<TaskRepeatRule, Boolean>() {
                    @Override
                    public Boolean apply(TaskRepeatRule rule) {

                        SQLiteDatabase sqLiteDatabase = account.getDatabaseHelper().getWritableDatabase();
                        long affectedRow = 0;

                        try {
                            String   w = "rule_guide =? AND client_update_time <=? ";
                            String[] whereArgs = {rule.ruleGuid, String.valueOf(rule.clientUpdateTime)};
                            // The flag is set on the caller's object before toContentValues so the
                            // written row carries it; the object stays changed even when no row
                            // matches.
                            rule.dirty = 1;

                            affectedRow = sqLiteDatabase.update(
                                    "task_rule",
                                    rule.toContentValues(),
                                    w,
                                    whereArgs);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 0 rows updated, from an unknown guid or a later stored time, gives
                        // false.
                        return affectedRow > 0 ? true : false;
                    }
                })
                .onErrorReturnItem(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * @param task task the rule is linked to; an activated rule takes its guid, group and due time.
     * @param isActive true to activate the rule for the task, false to deactivate it.
     * @return the same rule, marked dirty.
     */
    public TaskRepeatRule fillRuleFromTask(TaskRepeatRule rule, Task task, boolean isActive) {
        // Deactivating changes only isActive, clientUpdateTime and dirty; the task and group
        // references stay as they were.
        if(isActive){

            rule.isActive = true;

            rule.refTaskGuid = task.guid;

            // A task without a parentId is its own group. A task with guid "a" and an empty
            // parentId gives refTaskGroupGuid "a"; with parentId "p" it gives "p".
            if(TextUtils.isEmpty(task.parentId)) {

                rule.refTaskGroupGuid =  task.guid;
            } else{

                rule.refTaskGroupGuid = task.parentId;
            }

            // A fresh createdTime makes this rule the newest in its group, so
            // deactivateDuplicateRules keeps it over older active rules.
            rule.createdTime = System.currentTimeMillis();
            rule.copiedDate = task.dueTime;
            // Setting syncTime to 0 makes getDirtyRules tag this rule with operation 0.
            rule.syncTime = 0;
            rule.syncState = -1;
        } else{

            rule.isActive = false;
        }

        // Stamping the current time lets the "client_update_time <= ?" guard in the update paths
        // match any row that was stored with an earlier time.
        rule.clientUpdateTime = System.currentTimeMillis();
        rule.dirty = 1;

        return rule;
    }
}
