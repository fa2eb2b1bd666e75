/*
 * Submits the registration through submit2 when Enter is released in the password field. Only
 * key-up is consumed; the key-down passes through unhandled.
 */
package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in the registration password field submits the registration.
 */
class EnterKeyListener implements View.OnKeyListener {

    private final RegistrationFragment<?> fragment;

    EnterKeyListener(RegistrationFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            fragment.submit2();
            return true;
        }
        return false;
    }
}
