/*
 * Opens the suggestion list as early as it can: filtering is allowed for any text, even empty, and
 * gaining focus runs the filter and shows the drop-down. After the platform applies an autofill
 * value, the value is also passed to an optional callback.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.autofill.AutofillValue;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An auto-complete field that offers its suggestions at once (from the first character and as
 * soon as it gets focus), and reports values the autofill service puts in.
 */
public class AggressiveAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private AutofillCallback autofillCallback;

    public AggressiveAutoCompleteTextView(Context context) {
        super(context);
        setThreshold(1);
    }

    public AggressiveAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
    }

    public AggressiveAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setThreshold(1);
    }

    public void setOnAutofillListener(AutofillCallback callback) {
        autofillCallback = callback;
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true lets the base class filter even when the field is blank, so an empty
        // field can still show suggestions.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Nothing happens without an adapter, or before the view has a window token, because
        // showDropDown needs an attached window for its popup.
        if (focused && getAdapter() != null && getWindowToken() != null) {
            performFiltering(getText(), 0);
            showDropDown();
        }
    }

    @Override
    public void autofill(AutofillValue value) {
        // super runs first, so the text is already set when the callback runs; the callback gets a
        // one-entry map keyed by this view's id.
        super.autofill(value);
        if (autofillCallback != null) {
            SparseArray<AutofillValue> values = new SparseArray<>();
            values.put(getId(), value);
            autofillCallback.onAutofill(values);
        }
    }
}
