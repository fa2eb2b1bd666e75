// Stand-in for the vendor's job scheduling library: process-wide settings of the job manager.
package com.evernote.android.job;

import com.evernote.android.job.util.JobLogger;

import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;

public final class JobConfig {

    private static final Map<JobApi, Boolean> API_ENABLED = new EnumMap<>(JobApi.class);
    private static volatile boolean logcatEnabled = true;
    private static final List<JobLogger> LOGGERS = new CopyOnWriteArrayList<>();

    private JobConfig() {
    }

    /** Whether the job manager writes its own messages to logcat. */
    public static void g(boolean enabled) {
        logcatEnabled = enabled;
    }

    static boolean isLogcatEnabled() {
        return logcatEnabled;
    }

    /** Records whether a system service may run jobs; jobs here run on the app's threads. */
    public static synchronized void setApiEnabled(JobApi api, boolean enabled) {
        API_ENABLED.put(api, enabled);
    }

    /** Adds a receiver of the job manager's log messages; false if it was already added. */
    public static boolean addLogger(JobLogger logger) {
        if (LOGGERS.contains(logger)) {
            return false;
        }
        return LOGGERS.add(logger);
    }

    static void log(int priority, String tag, String message, Throwable t) {
        for (JobLogger logger : LOGGERS) {
            logger.log(priority, tag, message, t);
        }
    }
}
