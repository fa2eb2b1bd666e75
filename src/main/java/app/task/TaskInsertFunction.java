/*
 * Upserts a task into the account's writable database and emits true only when the returned row id
 * is positive.
 */
package app.task;

import android.database.sqlite.SQLiteDatabase;

import com.evernote.task.model.Task;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class TaskInsertFunction implements Function<Task, ObservableSource<Boolean>> {

final TaskRepository store;

TaskInsertFunction(TaskRepository store)
{
   this.store = store;
}

@Override
public ObservableSource<Boolean> apply(Task entity) throws Exception 
{
    long resId = 0;
    // This call is outside the try, so a failure to open the database reaches the stream as an
    // error rather than as false.
    SQLiteDatabase db = store.account.getDatabase().getWritableDatabase();        		                               
    try 
    {
    	resId = TaskRepository.upsertTask(store, db, entity);
	} catch (Exception e) 
    {
		e.printStackTrace();
	}        		                   
          	                        		                      
	return Observable.just(resId > 0);
}		

}
