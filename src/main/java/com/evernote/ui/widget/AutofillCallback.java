package com.evernote.ui.widget;

import android.util.SparseArray;
import android.view.autofill.AutofillValue;

/**
 * Interface to allow a custom view to provide more autofill service functionality like {@link #onAutofill(SparseArray)}.
 */
public interface AutofillCallback {

    /**
     * Reports whether the email field was filled by the autofill service.
     */
    boolean hasAutofilledEmail();

    /**
     * Receives the autofill values keyed by virtual view id.
     */
    void onAutofill(SparseArray<AutofillValue> autofillValues);
}
