/*
 * First stage of resetLoginFlow. Once the outer pages exist, it selects inner registration page 0,
 * chains ProfileSelectFocusCallback on the state fragment and removes itself from the outer
 * adapter.
 */
package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class ProfileSelectCallback implements EvernoteFragmentPagerAdapter.InstantiationListener {
    final LandingActivityV7 activity;
    final boolean resetFlag;
    /**
     * The second stage passes this to the registration fragment; it can be null.
     */
    final Boolean willBeShown;

    ProfileSelectCallback(LandingActivityV7 activity2, boolean reset, Boolean flag) {
        this.activity = activity2;
        this.resetFlag = reset;
        this.willBeShown = flag;
    }

    @Override
    public void onAllCreated() {
        activity.getStateFragment().setCurrentPage(0);
        activity.getStateFragment().setPagerListener(new ProfileSelectFocusCallback(this));
        activity.pagerAdapter.setListener(null);
    }

    @Override
    public void onItemInstantiated(int position, Fragment fragment) {
    }

    @Override
    public void onAllInstantiated() {
    }
}
