/*
 * Lets the message field scroll its own text inside the dialog's scroll view. While the field can
 * scroll either way, the parent is asked not to intercept the gesture, and that request is
 * released on finger-up.
 */
package com.evernote.ui.dialog;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {
    final QuickNoteDialogActivity activity;

    ScrollTouchListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fields that cannot scroll at all leave interception unchanged, so the outer scroll view
        // keeps handling their drags.
        if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                activity.scrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                activity.scrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
        // never consume the event
        return false;
    }
}
