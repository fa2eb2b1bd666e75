package com.evernote.task.ui.fragment.tasklistfragments;

import contract.ListCallback;

/**
 * After the AI tasks were added to their new list: reloads the lists and reports the new list.
 */
final class AddTasksCallback implements ListCallback {
    private final BaseTaskListFragment fragment;
    private final String listGuid;
    private final String title;
    private final Integer source;

    AddTasksCallback(BaseTaskListFragment fragment, String listGuid, String title, Integer source) {
        this.fragment = fragment;
        this.listGuid = listGuid;
        this.title = title;
        this.source = source;
    }

    @Override
    public void onComplete() {
        fragment.onTaskListSaved(listGuid, title, false);
        fragment.onAiTaskListCreated(listGuid, title, source == null ? 0 : source);
    }
}
