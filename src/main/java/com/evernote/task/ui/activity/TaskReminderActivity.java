/*
 * Hosts a TaskReminderFragment without any intent builder, and reports itself as not pin-lockable.
 */
package com.evernote.task.ui.activity;

import com.evernote.task.ui.fragment.TaskReminderFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

public class TaskReminderActivity extends EvernoteFragmentActivity {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public EvernoteFragment createFragment() {
        return new TaskReminderFragment();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
