package com.evernote.android.collect.gallery;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Where views are on the screen: whether a touch hits a view, whether two views overlap.
 */
final class ViewGeometry {

    private ViewGeometry() {
    }

    /** The view's bounds in screen coordinates. */
    static Rect screenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /** Whether the event's (raw, screen) position lies in the shown view. */
    static boolean isTouchInside(@Nullable View view, @Nullable MotionEvent event) {
        if (view == null || event == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        return screenRect(view).contains((int) event.getRawX(), (int) event.getRawY());
    }

    /** Whether the two shown views cover a common part of the screen. */
    static boolean isOverlapping(@Nullable View first, @Nullable View second) {
        if (first == null || second == null || first.getVisibility() != View.VISIBLE
                || second.getVisibility() != View.VISIBLE) {
            return false;
        }
        return Rect.intersects(screenRect(first), screenRect(second));
    }
}
