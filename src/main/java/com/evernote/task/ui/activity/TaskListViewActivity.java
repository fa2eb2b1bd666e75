package com.evernote.task.ui.activity;

import com.evernote.task.ui.fragment.tasklistfragments.TaskListViewFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * Screen that switches the task list shown by the task list page (the list-view switcher); the
 * chosen list comes back as selected_task_list_guid_extra / selected_task_list_title_extra.
 */
public class TaskListViewActivity extends EvernoteFragmentActivity {

    /** Mode of the list picker: switching the shown list. */
    public static final int VIEW_MODE = 1;

    @Override
    public EvernoteFragment createFragment() {
        return new TaskListViewFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
