/*
 * Back button handler on the login page that forwards the click to the host activity's
 * onBackPressed.
 */
package com.evernote.ui.landing;

import android.view.View;

class LoginBackClickListener implements View.OnClickListener {
    final LoginFragment fragment;

    LoginBackClickListener(LoginFragment fragment2) {
        this.fragment = fragment2;
    }

    @Override
    public void onClick(View v) {
        this.fragment.activity.onBackPressed();
    }
}
