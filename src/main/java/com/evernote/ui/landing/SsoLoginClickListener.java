package com.evernote.ui.landing;

import android.view.View;

/**
 * The submit button of the SSO sign-in screen: validates the form and starts the sign-in, as the
 * Enter key on the password field does.
 */
class SsoLoginClickListener implements View.OnClickListener {

    private final SSOLoginFragment<?> fragment;

    SsoLoginClickListener(SSOLoginFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.submit3();
    }
}
