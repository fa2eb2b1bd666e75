/*
 * Contract for something that can report whether it has already exited and hand back its own
 * Activity.
 */
package com.evernote.ui;

import android.app.Activity;

public interface BlockFactory {
    boolean isExited();

    Activity self();
}
