/*
 * Forwards every touch on its view to the activity's gestureDetector and returns false, so the
 * view's own touch handling still runs.
 */
package com.evernote.ui.tablet;

import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {
    final NoteViewActivity activity;

    GestureTouchListener(NoteViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.gestureDetector.onTouchEvent(event);
        return false;
    }
}
