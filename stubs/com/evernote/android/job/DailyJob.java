// Stand-in for the vendor's job scheduling library: a job that runs once a day inside a window
// of the day, until a run cancels it.
package com.evernote.android.job;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public abstract class DailyJob extends Job {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    public enum DailyJobResult {
        /** Run again in tomorrow's window. */
        SUCCESS,
        /** Do not run again. */
        CANCEL
    }

    protected abstract DailyJobResult onRunDailyJob(Params params);

    @Override
    protected final Result onRunJob(Params params) {
        return onRunDailyJob(params) == DailyJobResult.SUCCESS ? Result.SUCCESS : Result.FAILURE;
    }

    /**
     * Schedules the builder's request to run every day between startMs and endMs, both counted
     * from midnight; the first run is today's window when it has not passed yet. Returns the job
     * id.
     */
    public static int schedule(JobRequest.Builder builder, long startMs, long endMs) {
        if (startMs < 0 || endMs <= startMs || endMs > DAY) {
            throw new IllegalArgumentException("Window must lie within a day: " + startMs + ".." + endMs);
        }
        long delay = delayUntilWindow(System.currentTimeMillis(), startMs, endMs, false);
        return builder.setExecutionWindow(delay, delay + (endMs - startMs))
                .daily(startMs, endMs)
                .build()
                .schedule();
    }

    /** Same as {@link #schedule(JobRequest.Builder, long, long)}. */
    public static int d(JobRequest.Builder builder, long startMs, long endMs) {
        return schedule(builder, startMs, endMs);
    }

    /**
     * Time from now until the job may run: the start of today's window while it is ahead, at once
     * while it is open, else the start of tomorrow's; with skipToday always tomorrow's.
     */
    static long delayUntilWindow(long now, long startMs, long endMs, boolean skipToday) {
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(now);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long sinceMidnight = now - midnight.getTimeInMillis();
        if (!skipToday && sinceMidnight < startMs) {
            return startMs - sinceMidnight;
        }
        if (!skipToday && sinceMidnight < endMs) {
            return 1;
        }
        return startMs + DAY - sinceMidnight;
    }
}
