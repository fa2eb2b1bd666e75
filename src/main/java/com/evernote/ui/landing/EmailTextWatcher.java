package com.evernote.ui.landing;

import android.text.Editable;
import android.text.TextWatcher;

import com.evernote.client.gtm.tests.AutofillTest;

/**
 * Watches the landing email field: marks the field as edited, and while the autofill split test
 * runs, schedules the one-time "typed an email" tracking runnable once typing pauses.
 */
class EmailTextWatcher implements TextWatcher {

    /** Pause in typing after which the typed email is tracked. */
    private static final long TRACK_DELAY_MS = 1000;

    private final BobLandingFragment<?> fragment;

    EmailTextWatcher(BobLandingFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.mTrackedEmailEdit = true;
        if (fragment.mTrackedEmailType || fragment.emailField == null
                || !AutofillTest.Companion.isAutofillEnabled()) {
            return;
        }
        fragment.emailField.removeCallbacks(fragment.trackEmailTypeRunnable);
        fragment.emailField.postDelayed(fragment.trackEmailTypeRunnable, TRACK_DELAY_MS);
    }
}
