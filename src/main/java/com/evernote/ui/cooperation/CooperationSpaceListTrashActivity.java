/*
 * Hosts a CooperationSpaceListTrashFragment, forwarding the CO_SPACE_LIST_SIZE_KEY integer extra
 * as its argument, and records a tracker event each time the activity is created.
 */
package com.evernote.ui.cooperation;

import android.os.Bundle;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

public class CooperationSpaceListTrashActivity extends EvernoteFragmentActivity {
    public static final int DEFAULT_LIST_SIZE = 0;

    @Override
    public EvernoteFragment createFragment() {
        CooperationSpaceListTrashFragment trashFragment = new CooperationSpaceListTrashFragment();
        Bundle args = new Bundle();
        // A missing extra becomes DEFAULT_LIST_SIZE, which is 0.
        args.putInt("CO_SPACE_LIST_SIZE_KEY", getIntent().getIntExtra("CO_SPACE_LIST_SIZE_KEY", DEFAULT_LIST_SIZE));
        trashFragment.setArguments(args);

        return trashFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in every onCreate, so recreating the activity, for example after a configuration
        // change, logs the event again.
        Tracker.trackEvent("SPACE", "Square_Trash_Page", "ShowPage", null);
    }

    @Override
    public String getGAName() {
        return "CooperationSpaceListTrashActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
