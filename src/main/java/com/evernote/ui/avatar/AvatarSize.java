package com.evernote.ui.avatar;

import com.evernote.Evernote;

/**
 * Avatar sizes in dp; the pixel sizes follow the screen density.
 */
public enum AvatarSize {
    SMALL(24),
    MEDIUM(36),
    LARGE(48),
    XLARGE(96);

    private final int sizeDp;

    AvatarSize(int sizeDp) {
        this.sizeDp = sizeDp;
    }

    public int getSizeDp() {
        return sizeDp;
    }

    public int getWidthPx() {
        return Math.round(sizeDp * Evernote.getAppContext().getResources().getDisplayMetrics().density);
    }

    public int getHeightPx() {
        return getWidthPx();
    }
}
