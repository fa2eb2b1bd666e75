/*
 * Builds a map from task list guid to the number of data_type 0 rows with task_state 1 and active
 * 0 that point at that list. Only lists that themselves have an active 0, data_type 1 row are
 * counted. A single grouped raw query runs on the account's readable database, and the map is
 * emitted once before completing.
 */
package app.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class TaskCountsByList implements ObservableOnSubscribe<Map<String, Integer>> {
    final TaskRepository2 repository2;

    TaskCountsByList(TaskRepository2 repository2) {
        this.repository2 = repository2;
    }

    @Override
    public void subscribe(ObservableEmitter<Map<String, Integer>> emitter) throws Exception {
        SQLiteDatabase db = repository2.account.getDatabaseHelper().getReadableDatabase();
        // A list with no matching tasks forms no group, so it is absent from the map rather than
        // mapped to 0.
        String query = "SELECT task_list_id, COUNT(*) task_count FROM task WHERE data_type=0 AND task_state=1 AND active=0 AND task_list_id IN ( SELECT guid FROM task WHERE active=0 AND data_type=1) GROUP BY task_list_id;";
        Cursor cursor = db.rawQuery(query,null);
        Map<String, Integer> result = new HashMap<>(4);
        // The cursor is closed on every path, and an empty result still emits an empty map.
        if (cursor != null && cursor.getCount() > 0){
            try {
                while (cursor.moveToNext()){
                    result.put(cursor.getString(cursor.getColumnIndex("task_list_id")), cursor.getInt(cursor.getColumnIndex("task_count")));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        emitter.onNext(result);
        emitter.onComplete();
    }
}
