package com.evernote.ui.skittles;

import com.evernote.Evernote;

import java.util.Optional;

/**
 * Decides from scroll movements whether the skittles should show: scrolling up (toward the top)
 * shows them, scrolling down hides them. No decision is made until the scroll has moved past a
 * small threshold since the last reset.
 */
public class SkittleController {

    private static final float THRESHOLD_DP = 24f;

    private final int thresholdPx;
    private int accumulated;

    public SkittleController() {
        thresholdPx = Math.round(THRESHOLD_DP * Evernote.getAppContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Adds a scroll step; returns true (scrolled up) or false (scrolled down) once the movement
     * since the last reset is larger than the threshold, and nothing before that.
     */
    public Optional<Boolean> getScrollDirection(int scrollY, int oldScrollY) {
        int delta = scrollY - oldScrollY;
        if (delta == 0) {
            return Optional.empty();
        }
        // a change of direction starts the measurement again
        if ((delta > 0 && accumulated < 0) || (delta < 0 && accumulated > 0)) {
            accumulated = 0;
        }
        accumulated += delta;
        if (Math.abs(accumulated) < thresholdPx) {
            return Optional.empty();
        }
        return Optional.of(accumulated < 0);
    }

    public Optional<Boolean> onScroll(int scrollY, int oldScrollY) {
        return getScrollDirection(scrollY, oldScrollY);
    }

    public void resetScroll() {
        accumulated = 0;
    }

    public void reset() {
        resetScroll();
    }
}
