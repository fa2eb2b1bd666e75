/*
 * Hosts a TaskNoteSearchFragment and hands it a list of note guids in the
 * "extra_origin_task_note_guid" string list extra. Unlike the detail, input and list activities,
 * it reports itself as not pin-lockable.
 */
package com.evernote.task.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.task.ui.fragment.TaskNoteSearchFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

import java.util.ArrayList;

public class TaskNoteSearchActivity extends EvernoteFragmentActivity {

    public static Intent newIntent(Context context, ArrayList<String> originTaskNoteGuidList) {
        Intent i = new Intent(context, TaskNoteSearchActivity.class);
        i.putStringArrayListExtra("extra_origin_task_note_guid", originTaskNoteGuidList);
        return i;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new TaskNoteSearchFragment();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

}
