/*
 * Maps each task to a one-value Boolean stream chosen by the pending-save source: a deletion mark
 * when the source is flagged deleted, an update after inbox defaults for tasks with sync state -1,
 * and false otherwise.
 */
package app.task;

import com.evernote.task.model.Task;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class PendingTaskMapper implements Function<Task, ObservableSource<Boolean>>
{

TaskRepository.PendingSaveSource source;
        
PendingTaskMapper(TaskRepository.PendingSaveSource source)
{
    this.source = source;
}

@Override
public ObservableSource<Boolean> apply(Task task) throws Exception
{
    Observable<Boolean> result = null;
    // The deleted flag is read on every call and checked first, so it wins over any sync state.
    if (source.deleted) 
    {
        result = source.repository.markTaskDeleted(task);
    } else if (task.syncState == -1) 
    {                             								
        TaskRepository.setInboxDefaults(source.repository, task);                                 								
        result = Observable.create(new TaskUpdateOnSubscribe(source.repository, task)).
                                 	     			onErrorReturnItem(Boolean.FALSE);
    } else 
    {
        result = Observable.just(Boolean.FALSE);
    }
		
    return result;
}

}
