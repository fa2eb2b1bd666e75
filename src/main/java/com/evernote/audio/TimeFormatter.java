package com.evernote.audio;

/**
 * Formats playback positions in milliseconds, with hours shown only when the whole recording
 * lasts an hour or more.
 */
public final class TimeFormatter {

    private final TimeFormat mFormat;

    private TimeFormatter(TimeFormat format) {
        mFormat = format;
    }

    /** A formatter for a recording of the given length in milliseconds. */
    public static TimeFormatter of(long durationMillis) {
        return new TimeFormatter(durationMillis >= 3600_000L ? TimeFormat.WITH_HOURS : TimeFormat.MINUTES);
    }

    public String getTimeString(long millis) {
        return mFormat.getTimeString(millis / 1000);
    }
}
