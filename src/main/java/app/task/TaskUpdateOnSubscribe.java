/*
 * When subscribed, updates the stored task whose guid matches through the account's provider write
 * helper, then emits whether any row changed and completes.
 */
package app.task;

import app.data.ProviderWriteHelper;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.Task;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class TaskUpdateOnSubscribe implements ObservableOnSubscribe<Boolean> 
{
final Task task;
final TaskRepository store;

TaskUpdateOnSubscribe(TaskRepository store, Task t)
{
   this.store = store;
   this.task = t;
}

@Override
public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception 
{
	int result = 0;

	// A null task skips the write and leaves result at 0, so false is still emitted.
	if (task != null) 
    {       		        	            
       ProviderWriteHelper helper;
       try 
       {
      	  helper = store.account.getProviderWriteHelper();
      	  result = helper.update(ProviderContract.TaskUris.TASK_URI, 
      	                                                    task.toContentValues(), 
      	                            						"guid=?", 
      	        		                                    new String[]{task.guid});
        	                              
       } catch (Exception e) {
  	     // Any exception from the helper or the update also leaves result at 0 and yields false
  	     // instead of a stream error.
  	     e.printStackTrace();
       }     		                                        
	}

	emitter.onNext(result > 0); //returns boolean whether task is persisted or not
	emitter.onComplete();
}	 	
	
}
