/*
 * Hosts a TaskListFragment and offers three intent builders that chain into one another. Each
 * builder fills in defaults for the options it leaves out. In the end, the selected list guid and
 * title plus three boolean flags are stored as extras.
 */
package com.evernote.task.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.task.ui.fragment.tasklistfragments.TaskListFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

public class TaskListActivity extends EvernoteFragmentActivity {

    /**
     * Same as newIntentWithAllOptions(context, guid, title, true, true, false): both create flags
     * are on and the all-lists flag is off.
     */
    public static Intent newIntent(Context context,
                                   String selectedTaskListGuid,
                                   String selectedTaskListTitle) {
        return newIntentWithCreateOptions(context, selectedTaskListGuid, selectedTaskListTitle, true, true);
    }

    /**
     * Lets the caller choose both create flags, while the all-lists flag stays false.
     */
    public static Intent newIntentWithCreateOptions(Context context,
                                   String selectedTaskListGuid,
                                   String selectedTaskListTitle, boolean showCreateNewTaskList, boolean showAiCreate) {
        return newIntentWithAllOptions(context, selectedTaskListGuid, selectedTaskListTitle, showCreateNewTaskList, showAiCreate, false);
    }

    /**
     * Only this builder actually creates the intent, and the other two delegate here. A new extra
     * added in this method therefore reaches every caller.
     */
    public static Intent newIntentWithAllOptions(Context context,
                                                              String selectedTaskListGuid,
                                                              String selectedTaskListTitle,
                                                              boolean showCreateNewTaskList,
                                                              boolean showAiCreate,
                                                              boolean showALiListAll
                                                 ) {
        Intent i = new Intent(context, TaskListActivity.class);
        i.putExtra("selected_task_list_guid_extra", selectedTaskListGuid);
        i.putExtra("selected_task_list_title_extra", selectedTaskListTitle);
        i.putExtra("show_create_new_task_list_extra", showCreateNewTaskList);
        i.putExtra("show_ai_create_extra", showAiCreate);
        i.putExtra("show_all_task_list_extra", showALiListAll);
        return i;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new TaskListFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
