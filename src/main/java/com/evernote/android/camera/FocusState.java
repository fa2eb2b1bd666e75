/*
 * Focus states, each recording whether focus is locked and whether the subject is focused;
 * INACTIVE and SCAN report neither.
 */
package com.evernote.android.camera;

public enum FocusState {
    INACTIVE(false, false),
    SCAN(false, false),
    FOCUSED_LOCKED(true, true),
    UNFOCUSED_LOCKED(true, false),
    FOCUSED_PASSIVE(false, true),
    UNFOCUSED_PASSIVE(false, false);

    private final boolean mLocked;
    private final boolean mFocused;

    FocusState(boolean locked, boolean focused) {
        mLocked = locked;
        mFocused = focused;
    }

    public boolean isFocused() {
        return mFocused;
    }

    public boolean isLocked() {
        return mLocked;
    }
}
