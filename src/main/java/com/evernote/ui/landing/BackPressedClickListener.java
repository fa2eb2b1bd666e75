package com.evernote.ui.landing;

import android.view.View;

/**
 * A tap on the registration email field puts the focus back into it (after back took it away).
 */
class BackPressedClickListener implements View.OnClickListener {

    private final RegistrationFragment<?> fragment;

    BackPressedClickListener(RegistrationFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.isAttachedToActivity()) {
            v.requestFocus();
        }
    }
}
