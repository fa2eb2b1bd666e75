package com.evernote.util;

import executors.AppExecutors;

/**
 * Runs short tasks off the calling thread, on the app's shared background executor.
 */
public final class BackgroundTaskRunner {

    private BackgroundTaskRunner() {
    }

    public static void execute(Runnable task) {
        AppExecutors.background().execute(task);
    }
}
