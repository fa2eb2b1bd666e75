/*
 * Starts sign-in from the login page's enter and D-pad center keys.
 */
package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.View;

class LoginEnterKeyListener implements View.OnKeyListener {
    final LoginFragment fragment;

    LoginEnterKeyListener(LoginFragment fragment2) {
        this.fragment = fragment2;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // 23 = DPAD_CENTER, 66 = ENTER
        if (keyCode != 23 && keyCode != 66) {
            return false;
        }
        // Only key-down (action 0) signs in; returning true also consumes the key-up.
        if (event.getAction() == 0) {
            this.fragment.signIn();
        }
        return true;
    }
}
