package com.evernote.ui.landing;

import android.view.View;

/**
 * The "sign up with email" button of the code-not-received dialog: closes the dialog and opens the
 * (email) registration page of the landing screen.
 */
class SignupWithEmailListener implements View.OnClickListener {

    private final NotGetOTPFragment<?> fragment;

    SignupWithEmailListener(NotGetOTPFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Object host = fragment.activity;
        fragment.dismissAllowingStateLoss();
        if (host instanceof LoginPageNavigator) {
            ((LoginPageNavigator) host).showRegistrationPage(true);
        }
    }
}
