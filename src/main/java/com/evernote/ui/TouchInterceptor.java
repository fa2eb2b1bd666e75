/*
 * Callback type with one method that takes a touch event and returns a boolean decision.
 */
package com.evernote.ui;

import android.view.MotionEvent;

public interface TouchInterceptor {
    boolean onInterceptTouch(MotionEvent event);
}
