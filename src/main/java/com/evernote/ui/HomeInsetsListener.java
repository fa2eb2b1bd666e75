/*
 * Forwards window-inset changes for a view to the home activity's static applyWindowInsets
 * handler, then returns the same insets it received.
 */
package com.evernote.ui;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class HomeInsetsListener implements OnApplyWindowInsetsListener {
    public HomeInsetsListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        HomeActivity.applyWindowInsets(activity, view, insets);
        return insets;
    }

    public final HomeActivity activity;
}
