/*
 * Routes one View.OnClickListener to one of two static click handlers by an int code: 0 sends the
 * click to TaskFragment.onViewClick, and any other value sends it to
 * LandingActivityV7.onPrivacyMaskClicked.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

import com.evernote.ui.landing.LandingActivityV7;

public final class ClickDispatcher implements View.OnClickListener {
    public final int type;
    public final Object target;

    public ClickDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // target is cast to the class that matches type, so a mismatched pair throws
        // ClassCastException at click time.
        switch (this.type) {
            case 0:
                TaskFragment.onViewClick((TaskFragment) this.target, view);
                return;
            default:
                LandingActivityV7.onPrivacyMaskClicked((LandingActivityV7) this.target, view);
                return;
        }
    }
}
