package com.evernote.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A SimpleDateFormat per thread for one pattern (SimpleDateFormat is not thread-safe). */
public final class ThreadLocalDateFormatter {
    private final ThreadLocal<SimpleDateFormat> format;

    public ThreadLocalDateFormatter(final String pattern) {
        this.format = ThreadLocal.withInitial(() -> new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    /** The date formatted with this thread's formatter. */
    public String format(Date date) {
        return format.get().format(date);
    }

    /** Same as {@link #format(Date)}. */
    public String format3(Date date) {
        return format.get().format(date);
    }
}
