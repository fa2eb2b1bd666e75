package com.evernote.android.collect.gallery;

import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;

/**
 * Once the title screen's toolbar is laid out, drops its start content inset so the title field
 * lines up with the screen edge like the rest of the gallery; then removes itself.
 */
class ToolbarInsetsListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final CollectTitleFragment fragment;
    private final Toolbar toolbar;

    ToolbarInsetsListener(CollectTitleFragment fragment, Toolbar toolbar) {
        this.fragment = fragment;
        this.toolbar = toolbar;
    }

    @Override
    public void onGlobalLayout() {
        if (toolbar.getWidth() == 0) {
            // not laid out yet
            return;
        }
        toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (!fragment.isAdded()) {
            return;
        }
        if (toolbar.getContentInsetStart() != 0) {
            toolbar.setContentInsetsRelative(0, toolbar.getContentInsetEnd());
        }
    }
}
