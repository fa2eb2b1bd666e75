package com.evernote.audio;

import java.util.Locale;

/**
 * Formats a span of whole seconds as a clock: WITH_HOURS as h:mm:ss (hours always shown),
 * MINUTES as m:ss, MINUTES_ON_TWO_DIGITS as mm:ss (total minutes, at least two digits). Negative
 * spans get a leading minus.
 */
public enum TimeFormat {
    WITH_HOURS,
    MINUTES,
    MINUTES_ON_TWO_DIGITS;

    public String getTimeString(long seconds) {
        String sign = seconds < 0 ? "-" : "";
        long s = Math.abs(seconds);
        long hours = s / 3600;
        long minutes = (s % 3600) / 60;
        long secs = s % 60;
        if (this == WITH_HOURS) {
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, minutes, secs);
        }
        if (this == MINUTES_ON_TWO_DIGITS) {
            return String.format(Locale.US, "%s%02d:%02d", sign, hours * 60 + minutes, secs);
        }
        return String.format(Locale.US, "%s%d:%02d", sign, hours * 60 + minutes, secs);
    }
}
