/*
 * Snackbar callback that slides the note list fragment's skittle helper up when the bar is shown
 * and down when it is dismissed. It then passes each event on to the base callback.
 */
package com.evernote.ui;

import android.support.design.widget.HackedSnackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

class SnackbarCallback extends BaseTransientBottomBar.BaseCallback {
    final NoteListFragment fragment;

    SnackbarCallback(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismissed(Object transientBar, int event) {
        // The bar must be a HackedSnackbar, or this cast throws a ClassCastException.
        HackedSnackbar snackbar = (HackedSnackbar)transientBar;
        fragment.skittleHelper.slideDown();
        super.onDismissed(snackbar, event);
    }

    @Override
    public void onShown(Object transientBar) {
        HackedSnackbar snackbar = (HackedSnackbar)transientBar;
        fragment.skittleHelper.slideUp();
        super.onShown(snackbar);
    }
}
