package com.evernote.ui;

import android.app.Activity;

/**
 * A screen that background work can report back to: it says whether it has gone away and hands
 * out the activity to show dialogs on.
 */
public interface ActivityHost {

    boolean isExited();

    Activity self();
}
