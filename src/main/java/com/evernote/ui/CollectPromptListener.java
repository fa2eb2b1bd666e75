package com.evernote.ui;

import android.view.View;

import com.evernote.AppPreferences;
import com.evernote.android.collect.CollectManager;

import analytics.CollectEvent;
import tooltip.ListScrollHelper;

/**
 * Listener of the drawer screen's first-launch tip about photo collection: once the tip has been
 * seen it is not offered again, and its closing is tracked and forgotten by the screen.
 */
class CollectPromptListener implements ListScrollHelper.ScrollListener {
    final DrawerAbstractActivity activity;

    CollectPromptListener(DrawerAbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShown(View parent) {
        AppPreferences.collectPopoverShown.setValue(true);
    }

    @Override
    public void onDismissed() {
        CollectManager.getOrCreate(activity).trackEvent(new CollectEvent("fle_popover", "dismissed"));
        activity.collectPromptTooltip = null;
    }
}
