package com.evernote.ui.pinlock;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Hides a PIN-locked screen behind a black view while the PIN screen is being opened, so its
 * content never flashes between the activity and the lock. Removed once the PIN was entered.
 */
public class LockedActivityHider {

    private final Activity activity;
    private View blackoutView;

    public LockedActivityHider(Activity activity) {
        this.activity = activity;
    }

    /** Covers the whole window; does nothing when already covered. */
    public void addBlackoutView() {
        if (blackoutView != null) {
            return;
        }
        View decor = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        if (!(decor instanceof ViewGroup)) {
            return;
        }
        View cover = new View(activity);
        cover.setBackgroundColor(Color.BLACK);
        cover.setClickable(true);
        ((ViewGroup) decor).addView(cover, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        blackoutView = cover;
    }

    public void removeBlackoutView() {
        if (blackoutView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) blackoutView.getParent();
        if (parent != null) {
            parent.removeView(blackoutView);
        }
        blackoutView = null;
    }

    @Override
    public String toString() {
        return "LockedActivityHider{covered=" + (blackoutView != null) + "}";
    }
}
