/*
 * First stage of opening a login page, installed by showLoginPage on the outer adapter. Once all
 * outer pages exist, it picks the value to prefill: the mobile number or email from a WeChat
 * create or registration page if one is current, otherwise the landing fragment's email text. It
 * then selects inner page 4 for WeChat or 1 otherwise and gives LoginPageFocusCallback the value
 * and these flags. Finally it removes itself from the outer adapter, so it runs once.
 */
package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class LoginPageCallback implements EvernoteFragmentPagerAdapter.InstantiationListener {

    final LandingActivityV7 activity;
    final boolean fromWechat;
    final boolean showMobileEntrance;
    final boolean canSwitchService;
    final boolean popOnBack;
    final boolean resetPasswordMode;

    LoginPageCallback(LandingActivityV7 landingActivityV7, boolean fromWechat, boolean showMobileEntrance,
        boolean csService, boolean popOnBack, boolean resetPassword) {
        activity = landingActivityV7;
        this.fromWechat = fromWechat;
        this.showMobileEntrance = showMobileEntrance;
        canSwitchService = csService;
        this.popOnBack = popOnBack;
        resetPasswordMode = resetPassword;
    }

    @Override
    public void onAllCreated() {
        BaseAuthFragment current = activity.getCurrentFragment();
        String str;
        if (current instanceof WechatCreateWithMobileFragment) {
            str = ((WechatCreateWithMobileFragment) current).getMobileNumber();
        } else if (current instanceof RegistrationFragmentFromWechat) {
            str = ((RegistrationFragmentFromWechat) current).getEmail();
        } else {
            str = activity.getLandingFragment().getEmailText();
        }
        activity.getStateFragment().setCurrentPage(fromWechat ? 4 : 1);
        activity.getStateFragment().setPagerListener(new LoginPageFocusCallback(this, str));
        activity.pagerAdapter.setListener(null);
    }

    @Override
    public void onItemInstantiated(int position, Fragment fragment) {
    }

    @Override
    public void onAllInstantiated() {
    }
}
