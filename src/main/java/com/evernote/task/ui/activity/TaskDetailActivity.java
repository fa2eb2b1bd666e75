/*
 * Hosts a TaskDetailFragment for one task, whose guid newIntent stores under the "extra_task_guid"
 * extra. When the activity is reused with a new intent, it does not recreate the fragment. Instead
 * it passes that intent's extras, merged with any extra args from provideExtraFragmentArgs, to the
 * existing fragment as its arguments.
 */
package com.evernote.task.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.task.ui.fragment.TaskDetailFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

public class TaskDetailActivity extends EvernoteFragmentActivity {

    public static Intent newIntent(Context context, String taskItemGuid) {
        Intent i = new Intent(context, TaskDetailActivity.class);
        i.putExtra("extra_task_guid", taskItemGuid);
        return i;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new TaskDetailFragment();
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent(intent);
        //update fragment args
        if( mMainFragment != null ) {
            Bundle fragArgs = intent.getExtras();
            Bundle providedExtraCab = provideExtraFragmentArgs();
            if( providedExtraCab != null ) {
                // The extras are cloned before merging so the incoming intent's bundle is left
                // unchanged; with no extras, a new bundle holds the extra args.
                fragArgs = fragArgs != null ? (Bundle) fragArgs.clone() : new Bundle();
                fragArgs.putAll(providedExtraCab);
            }

            // If the intent has no extras and no extra args are provided, the fragment's arguments
            // become null.
            mMainFragment.setArguments(fragArgs);
            // The arguments are set first, so this call already sees the new intent's extras.
            mMainFragment.onAccountSwitched();
        }

    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
