/*
 * Base fragment that, while attached, listens for the "sync_task_complete" broadcast and passes
 * its success flag to syncCompleteRefresh, an empty hook for subclasses; it also answers dialog id
 * 0 and uses the class's simple name as fragment name.
 */
package com.evernote.task.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evernote.ui.EvernoteFragment;

/**
 * Base fragment
 */

public class BaseRefreshFragment extends EvernoteFragment {

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return getClass().getSimpleName();
    }

    BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without this extra, like those sent after deleting or renaming a list,
            // give false.
            boolean success = intent.getBooleanExtra("sync_task_success", false);
            syncCompleteRefresh(success);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        requireActivity().registerReceiver(syncReceiver,
                new IntentFilter("sync_task_complete"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Paired with the registration in onAttach; both go through the activity, so the receiver
        // is registered exactly while the fragment is attached.
        requireActivity().unregisterReceiver(syncReceiver);
    }

    public void syncCompleteRefresh(boolean success) {

    }

}
