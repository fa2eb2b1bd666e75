package helper;

import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger2;

/**
 * Counts the attempts to recover the camera from an unexpected error (the camera is released and
 * opened again), for the logs.
 */
public final class ErrorRecoveryHelper {

    private static final AtomicInteger sAttempts = new AtomicInteger();

    private ErrorRecoveryHelper() {
    }

    public static void onRecoveryAttempt() {
        int attempts = sAttempts.incrementAndGet();
        Logger2.INSTANCE.log(4, null, null, "Camera error recovery attempt " + attempts);
    }
}
