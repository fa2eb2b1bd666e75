/*
 * Work chat home screen: a drawer activity whose content is a MessageThreadListFragment, in a
 * layout chosen by whether the device is a tablet. onCreate reads the title and sets up the home
 * drawer to select item 16 without transitions and to intercept clicks on that item's group.
 */
package com.evernote.messaging;

import android.os.Bundle;

import logging.Logger2;
import activation.ActivationResult;

import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.HomeDrawerFragment;
import com.evernote.util.DisplayUtil;
import com.obnevio.evertask.R;

public class MessagesHomeActivity extends DrawerAbstractActivity {

    protected final static Logger2 log = Logger2.getLogger(MessagesHomeActivity.class);
    private String title;

    @Override
    protected int getLayoutId() {
        if (DisplayUtil.isTablet2()) {
            return R.layout.fragment_shell_drawer_tablet;
        }

        return R.layout.fragment_shell_drawer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log.debug("onCreate()", null);
        super.onCreate(savedInstanceState);

        title = getIntent().getStringExtra("EXTRA_TITLE");

        // A missing extra falls back to the work_chat string, so getTitleText does not return null
        // after onCreate.
        if (title == null) {
            title = getResources().getString(R.string.work_chat);
        }

        homeDrawerFragment.setSelectedListItem2(16, null, false);
        homeDrawerFragment.setTransitionEnabled(false);
        homeDrawerFragment.setGroupClickInterceptor(new HomeDrawerFragment.GroupClickInterceptor() {
            @Override
            public boolean shouldInterceptGroupClick(int groupId) {
                // Returns true only for the group that ActivationResult maps item 16 to; clicks on
                // other groups are not intercepted.
                return ActivationResult.getGroupId(16) == groupId;
            }
        });
    }

    @Override
    public String getTitleText() {
        return title;
    }

    @Override
    public String getGAName() {
        return "MessagesHomeActivity";
    }

    @Override
    public EvernoteFragment createFragment() {
        return new MessageThreadListFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations turns off the transition when going back.
        overridePendingTransition(0, 0);
    }
}
