package androidx.appcompat.app;

import logging.Logger2;

/** Logging of a message followed by a value. */
public final class LogHelper {

    private LogHelper() {
    }

    /** Logs an error: {@code text} followed by the code. */
    public static void logWithCode(String text, int code, Logger2 logger, Throwable t) {
        logger.error(text + code, t);
    }

    /** Same as {@link #logWithValue}. */
    public static void logConcat(String text, Object value, Logger2 logger, Throwable t) {
        logWithValue(text, value, logger, t);
    }

    /** Logs a warning: {@code text} followed by the value. */
    public static void logWithValue(String text, Object value, Logger2 logger, Throwable t) {
        logger.warn(text + value, t);
    }
}
