/*
 * A paywall callback that, once creation is allowed, adds the captured tasks to an already built
 * task list. It holds every value the next step needs, because it runs asynchronously after the
 * paywall check.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import com.evernote.task.model.TaskList;
import com.evernote.task.paywall.TaskPayWallHelper;

import java.util.List;



public final class CreateListPaywallCallback implements TaskPayWallHelper.PayWallCallback {
    /**
     * Held strongly until the callback fires, so the fragment stays reachable while the paywall
     * check is pending.
     */
    public final BaseTaskListFragment fragment;
    public final TaskList taskList;
    public final List tasks;
    public final String listGuid;
    public final String title;
    public final Integer iconRes;

    public CreateListPaywallCallback(BaseTaskListFragment fragment, TaskList taskList, List tasks, String listGuid, String title, Integer iconRes) {
        this.fragment = fragment;
        this.taskList = taskList;
        this.tasks = tasks;
        this.listGuid = listGuid;
        this.title = title;
        this.iconRes = iconRes;
    }

    @Override
    public final void onResult(boolean blocked) {
        BaseTaskListFragment baseTaskListFragment = this.fragment;
        TaskList taskList = this.taskList;
        List tasks = this.tasks;
        String listGuid = this.listGuid;
        String title = this.title;
        Integer iconRes = this.iconRes;
        int defaultFlag = BaseTaskListFragment.DEFAULT_FLAG;
        // When blocked, nothing happens. Otherwise the presenter adds the tasks, and
        // AddTasksCallback gets the guid, title and icon for the steps after that. presenter is
        // not null-checked here.
        if (!blocked) {
            baseTaskListFragment.presenter.addTasksToList(taskList, tasks,
                    new AddTasksCallback(baseTaskListFragment, listGuid, title, iconRes));
        }
    }
}
