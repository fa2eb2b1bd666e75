/*
 * Sets the fragment's mShowFullRegisterPage flag before showFullRegisterLayout, so the flag
 * already reads true while that layout is shown.
 */
package com.evernote.ui.landing;

import android.view.View;

/**
 * The sign-up button opens the full registration form.
 */
class FullRegisterListener implements View.OnClickListener {

    private final RegistrationFragment<?> fragment;

    FullRegisterListener(RegistrationFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mShowFullRegisterPage = true;
        fragment.showFullRegisterLayout();
    }
}
