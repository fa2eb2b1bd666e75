/*
 * Hosts a TaskInputFragment. newIntent passes it a task list guid and title, a due time, a source
 * tag and a priority as extras. When this screen finishes, it plays a fast fade-out.
 */
package com.evernote.task.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.task.ui.fragment.TaskInputFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ToolbarUtils;
import com.obnevio.evertask.R;

public class TaskInputActivity extends EvernoteFragmentActivity {

    public static Intent newIntent(Context context, long dueTime, String selectedTaskListGuid,
                                   String selectedTaskListTitle, String fromWhere, int priority) {
        Intent i = new Intent(context, TaskInputActivity.class);
        i.putExtra("task_list_guid_extra", selectedTaskListGuid);
        i.putExtra("task_list_title_extra", selectedTaskListTitle);
        i.putExtra("due_time_extra", dueTime);
        i.putExtra("where_from_extra", fromWhere);
        i.putExtra("task_priority_extra", priority);

        return i;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new TaskInputFragment();
    }

    @Override
    public void finish() {
        super.finish();
        // This must run after super.finish() to replace that transition. The 0 enter animation
        // means the screen beneath appears without animation, and only this one fades.
        overridePendingTransition(0, R.anim.fade_out_fast);
    }

    @Override
    public void setStatusBarColor() {
        // Replaces the base status bar coloring with one fixed color resource, applied through
        // ToolbarUtils.
        ToolbarUtils.setWindowColors(this, getResources().getColor(R.color.yxcommon_day_33000000));
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
