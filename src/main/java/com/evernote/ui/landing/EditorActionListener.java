/*
 * Treats the keyboard's Done, Go or Next action, or an Enter key press, in the landing email field
 * as a request to continue through the fragment's signIn2.
 */
package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's action key (or Enter) in the landing email field continues like the continue
 * button.
 */
class EditorActionListener implements TextView.OnEditorActionListener {

    private final BobLandingFragment<?> fragment;

    EditorActionListener(BobLandingFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the key-down event of Enter counts; the matching key-up falls through and returns
        // false.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_NEXT || enter) {
            fragment.signIn2();
            return true;
        }
        return false;
    }
}
