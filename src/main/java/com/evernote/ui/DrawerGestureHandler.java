package com.evernote.ui;

import android.view.MotionEvent;

import com.evernote.help.SpotlightManager;

/**
 * Listener of the account-switch tip of the tour: it highlights the avatar as the tip does
 * (AvatarTooltipListener), and completes the tour step once the tip is dismissed or touched.
 */
class DrawerGestureHandler extends DrawerAbstractActivity.AvatarTooltipListener {
    DrawerGestureHandler(DrawerAbstractActivity activity, SpotlightManager.ChecklistStep step, int avatarId) {
        // Qualified super call needed because the parent is an inner class of
        // DrawerAbstractActivity.
        activity.super(avatarId);
        this.step = step;
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        step.complete();
    }

    @Override
    public void onTouched(MotionEvent event, boolean inside) {
        super.onTouched(event, inside);
        step.complete();
    }

    final SpotlightManager.ChecklistStep step;
}
