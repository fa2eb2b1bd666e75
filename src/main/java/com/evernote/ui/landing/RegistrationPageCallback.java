/*
 * First stage of showRegistrationPage. Once the outer pages exist, it selects inner page 5 for a
 * WeChat entry or 0 otherwise, chains RegistrationPrefillCallback on the state fragment and
 * removes itself from the outer adapter.
 */
package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class RegistrationPageCallback implements EvernoteFragmentPagerAdapter.InstantiationListener {
    final LandingActivityV7 activity;
    final boolean fromWechat;

    RegistrationPageCallback(LandingActivityV7 landingActivityV7, boolean fromWechat) {
        this.activity = landingActivityV7;
        this.fromWechat = fromWechat;
    }

    @Override
    public void onAllCreated() {
        activity.getStateFragment().setCurrentPage(fromWechat ? 5 : 0);
        activity.getStateFragment().setPagerListener(new RegistrationPrefillCallback(this));
        activity.pagerAdapter.setListener(null);
    }

    @Override
    public void onItemInstantiated(int position, Fragment fragment) {
    }

    @Override
    public void onAllInstantiated() {
    }
}
