/*
 * Loads the repeat rules that apply to tasks, keeping for each task group only the most recently
 * created active rule. It emits them as one list before completing.
 */
package app.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;

import com.evernote.task.model.TaskRepeatRule;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class TaskRuleQuery implements ObservableOnSubscribe {
    public final TaskRuleDao provider;

    @Override
    public final void subscribe(ObservableEmitter it) throws IOException {
        // This lookup sits outside the try, so a failure here is thrown from subscribe and reaches
        // subscribers as an error through RxJava's create operator.
        SQLiteDatabase readableDatabase = provider.account.getDatabaseHelper().getReadableDatabase();
        // Try-with-resources closes the cursor on every path, and rows come back with the newest
        // created_time first.
        try (Cursor cursor = readableDatabase.rawQuery("SELECT task_rule.* FROM task_rule INNER JOIN task ON task_rule.ref_task_group_guid=task.parent_id AND task_rule.ref_task_guid=task.guid WHERE is_active=1 AND active=0 AND " +
                "task_rule.created_time IN ( SELECT MAX(tr.created_time) FROM task_rule tr WHERE tr.is_active =1  AND tr.ref_task_group_guid = task_rule.ref_task_group_guid ) " +
                "ORDER BY created_time DESC", null)) {
            ArrayList arrayList = new ArrayList();
            if ((cursor != null && cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    TaskRepeatRule taskRepeatRule = TaskRepeatRule.fromCursor(cursor);
                    // Rules with repeatStyle 0 are dropped from the list.
                    if (taskRepeatRule.repeatStyle != 0) {
                        arrayList.add(taskRepeatRule);
                    }
                }
            }
            it.onNext(arrayList);
        } catch (Exception e) {
            e.printStackTrace();
            it.onError(e);
            return;
        }
        it.onComplete();
    }

    public TaskRuleQuery(TaskRuleDao provider) {
        this.provider = provider;
    }
}
