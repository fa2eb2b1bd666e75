/*
 * Passes autofill queries and filled values from the landing email field to the fragment's
 * activity, but only when that activity implements AutofillCallback. Otherwise a query answers
 * false and the filled values are dropped.
 */
package com.evernote.ui.landing;

import android.util.SparseArray;
import android.view.autofill.AutofillValue;

import com.evernote.ui.widget.AutofillCallback;

/**
 * Passes what the autofill service puts into the landing email field on to the host activity.
 */
class BobLandingAutofillListener implements AutofillCallback {

    private final BobLandingFragment<?> fragment;

    BobLandingAutofillListener(BobLandingFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean hasAutofilledEmail() {
        AutofillCallback host = host();
        return host != null && host.hasAutofilledEmail();
    }

    @Override
    public void onAutofill(SparseArray<AutofillValue> autofillValues) {
        AutofillCallback host = host();
        if (host != null) {
            host.onAutofill(autofillValues);
        }
    }

    /**
     * Reads the activity on every call instead of caching it, so a null or non-callback activity
     * simply yields null.
     */
    private AutofillCallback host() {
        Object activity = fragment.activity;
        return activity instanceof AutofillCallback ? (AutofillCallback) activity : null;
    }
}
