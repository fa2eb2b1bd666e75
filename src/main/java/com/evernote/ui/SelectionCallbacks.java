/*
 * Contract for a screen that can switch selection mode on or off, report whether that mode is on,
 * and report whether it has a selection and is selectable.
 */
package com.evernote.ui;

public interface SelectionCallbacks {
    void setSelectionMode(boolean enabled);

    boolean isSelectionModeEnabled();

    boolean hasSelection();

    boolean isSelectable();
}
