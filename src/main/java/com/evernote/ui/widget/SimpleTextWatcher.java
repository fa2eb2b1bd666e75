package com.evernote.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A text watcher with empty callbacks, for watchers that need only one of them.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
