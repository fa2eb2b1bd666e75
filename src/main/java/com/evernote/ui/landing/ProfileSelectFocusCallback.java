/*
 * Second stage after ProfileSelectCallback. Once the inner pages exist, it tells the registration
 * fragment it will be shown, passing the stored Boolean, then removes itself from the state
 * fragment so it runs once.
 */
package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class ProfileSelectFocusCallback implements EvernoteFragmentPagerAdapter.InstantiationListener {
    final ProfileSelectCallback callback;

    ProfileSelectFocusCallback(ProfileSelectCallback callback2) {
        callback = callback2;
    }

    @Override
    public void onAllCreated() {
        RegistrationFragment fragment = callback.activity.getRegistrationFragment();
        boolean reset = callback.resetFlag;
        Boolean shown = callback.willBeShown;
        fragment.fragmentWillBeShown(shown);
        callback.activity.getStateFragment().setPagerListener(null);
    }

    @Override
    public void onItemInstantiated(int i, Fragment fragment) {
    }

    @Override
    public void onAllInstantiated() {
    }
}
