/*
 * Second stage of opening a login page, run once the state fragment's inner pages exist. It takes
 * the WeChat login fragment on inner page 4 and initializes its views, or the regular login
 * fragment with its password field focused. It then prefills the username, copies the flags from
 * LoginPageCallback and removes itself from the state fragment.
 */
package com.evernote.ui.landing;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class LoginPageFocusCallback implements EvernoteFragmentPagerAdapter.InstantiationListener {

    final LoginPageCallback callback;
    final String email;

    LoginPageFocusCallback(LoginPageCallback pageCallback, String str) {
        callback = pageCallback;
        email = str;
    }

    @Override
    public void onAllCreated() {
        LoginFragmentV7 fragment;
        String str = email;
        if (callback.fromWechat) {
            fragment = (LoginFragmentFromWechat) callback.activity.getStateFragment().getPageFragment(4);
            ((LoginFragmentFromWechat) fragment).initViews();
        } else {
            fragment = callback.activity.getLoginFragment();
            if (fragment.mEditTextPassword != null) {
                fragment.mEditTextPassword.requestFocus();
            }
        }
        fragment.setPrefillUsername(str);
        fragment.mCreateMobileAccountEntrance.setVisibility((callback.showMobileEntrance) ? View.VISIBLE : View.GONE);
        fragment.mSwitchOnInvalidPassword = callback.canSwitchService;
        fragment.mBackOnCreateAccount = callback.popOnBack;
        fragment.mShowResetPasswordTip = callback.resetPasswordMode;
        // Called after the flag is set, so the tip reflects the new value.
        fragment.updateResetPasswordTip();
        callback.activity.getStateFragment().setPagerListener(null);
    }

    @Override
    public void onItemInstantiated(int position, Fragment fragment) {
    }

    @Override
    public void onAllInstantiated() {
    }
}
