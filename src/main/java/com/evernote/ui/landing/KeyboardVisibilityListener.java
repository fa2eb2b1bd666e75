package com.evernote.ui.landing;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells the landing fragment when the soft keyboard opens or closes, judged from how much of the
 * root view the window still shows (a keyboard covers more than a quarter of it).
 */
class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final BobLandingFragment<?> fragment;
    private final View rootView;
    private Boolean keyboardVisible;

    KeyboardVisibilityListener(BobLandingFragment<?> fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getRootView().getHeight();
        boolean shown = height > 0 && height - visible.bottom > height / 4;
        if (keyboardVisible == null || keyboardVisible != shown) {
            keyboardVisible = shown;
            if (fragment.isAdded()) {
                fragment.onSoftKeyboardStateChanged(shown);
            }
        }
    }
}
