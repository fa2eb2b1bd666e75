/*
 * Carries the new list's guid, tasks, list object, title and icon from list storage into the
 * task-count paywall check, whose callback receives the same values unchanged.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import com.evernote.task.model.TaskList;
import com.evernote.task.paywall.TaskPayWallHelper;

import java.util.List;

import contract.CompletionCallback;

/**
 * After the AI-made list is stored, checks the task limit for its tasks; the paywall result then
 * adds them (see CreateListPaywallCallback).
 */
final class CreateListCallback implements CompletionCallback {
    private final BaseTaskListFragment fragment;
    private final String listGuid;
    /**
     * Raw list of the tasks to add; may be null.
     */
    private final List tasks;
    private final TaskList taskList;
    private final String title;
    private final Integer iconRes;

    CreateListCallback(BaseTaskListFragment fragment, String listGuid, List tasks, TaskList taskList,
                       String title, Integer iconRes) {
        this.fragment = fragment;
        this.listGuid = listGuid;
        this.tasks = tasks;
        this.taskList = taskList;
        this.title = title;
        this.iconRes = iconRes;
    }

    @Override
    public void onComplete() {
        // The checked count is the number of tasks, 0 when the list is null, so five AI tasks
        // check a count of 5.
        TaskPayWallHelper.getInstance().checkTaskCountPayWall(fragment.getContext(), listGuid,
                tasks == null ? 0 : tasks.size(),
                new CreateListPaywallCallback(fragment, taskList, tasks, listGuid, title, iconRes));
    }
}
