/*
 * Base for tasks bound to one account, chosen by the caller or, by default, the account manager's
 * current account at construction; subclasses share an Action that starts a task sync.
 */
package app.task;

import com.evernote.client.BaseAccount;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.util.AppComponents;

import io.reactivex.functions.Action;

public abstract class AccountTask<M>
{

    protected static final Action SYNC_ACTION = new Action()
    {
        @Override
        public void run() throws Exception
        {
            TaskSyncService.startSync();
        }

    };

    protected BaseAccount account;


    public AccountTask()
    {
        this.account = AppComponents.accountManager().getAccount();
    }

    public AccountTask(BaseAccount account)
    {
        this.account = account;
    }

}
