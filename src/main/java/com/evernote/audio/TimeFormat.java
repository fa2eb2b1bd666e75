package com.evernote.audio;

import java.util.Locale;

/**
 * Formats a span of whole seconds as a clock: WITH_HOURS as h:mm:ss (hours always shown),
 * MINUTES as m:ss. Negative spans get a leading minus.
 */
public enum TimeFormat {
    WITH_HOURS,
    MINUTES;

    public String getTimeString(long seconds) {
        String sign = seconds < 0 ? "-" : "";
        long s = Math.abs(seconds);
        long hours = s / 3600;
        long minutes = (s % 3600) / 60;
        long secs = s % 60;
        if (this == WITH_HOURS) {
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, minutes, secs);
        }
        return String.format(Locale.US, "%s%d:%02d", sign, hours * 60 + minutes, secs);
    }
}
