package com.evernote.ui;

import android.view.MotionEvent;

/**
 * Drawer listener that makes the state controller settle when the drawer settles or a touch ends.
 */
class DrawerGestureHandler extends DrawerAbstractActivity.AvatarTooltipListener {
    DrawerGestureHandler(DrawerAbstractActivity.DrawerStateController drawerHelper, int touchSlop) {
        // Qualified super call needed because the parent is an inner class of
        // DrawerAbstractActivity.
        drawerHelper.activity.super(touchSlop);
        this.drawerHelper = drawerHelper;
    }

    @Override
    public void onDrawerSettled() {
        super.onDrawerSettled();
        // Settles only if not already settled; a touch end settles unconditionally.
        if (!(drawerHelper.isSettled())) {
            drawerHelper.settle();
        }
    }

    @Override
    public void onTouchEnded(MotionEvent ev, boolean z) {
        super.onTouchEnded(ev, z);
        drawerHelper.settle();
    }

    final DrawerAbstractActivity.DrawerStateController drawerHelper;
}
