package com.evernote.ui;

/** Timing values shared by the screens of this package. */
public final class Constants {

    /**
     * How long a button stays disabled after a tap, so a quick double tap is taken as one (e.g.
     * the formatting bar's scroll arrow, whose smooth scroll runs in about this time).
     */
    public static final long CLICK_DELAY_BETWEEN_MS = 300L;

    private Constants() {
    }
}
