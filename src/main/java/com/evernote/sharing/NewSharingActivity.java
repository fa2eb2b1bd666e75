/*
 * Hosts NewSharingFragment in the drawer shell layout, logs a tracking event each time the options
 * menu opens, and passes later intents to the fragment.
 */
package com.evernote.sharing;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.evertask.R;

public class NewSharingActivity extends DrawerAbstractActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shell_drawer;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new NewSharingFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Drawer transitions are turned off only after the base class has finished its own setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeDrawerFragment.setSelectedListItem2(9, null, false);
        homeDrawerFragment.setTransitionEnabled(false);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        Tracker.trackEvent("share", "click_share_more", "share_more", 1L);
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * The intent goes to the main fragment as a pending intent, and super is skipped, so
     * getIntent() still returns the launching intent. If there is no fragment yet, the intent is
     * dropped.
     */
    @Override
    public void onNewIntent(Intent intent) {
        EvernoteFragment fragment = getMainFragment();
        if (null != fragment)
            fragment.setPendingIntent(intent);
    }

    @Override
    public String getGAName() {
        return "NewSharingActivity";
    }
}
