package com.evernote.ui;

import androidx.appcompat.widget.Toolbar;

/**
 * A screen part that owns a toolbar: provides it, says whether it casts a shadow, and can finish
 * its activity.
 */
public interface ActionBarInterface {

    Toolbar getToolbar();

    boolean shouldToolbarCastShadow();

    void finishActivity();
}
