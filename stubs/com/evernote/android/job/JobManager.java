// Stand-in for the vendor's job scheduling library: keeps the scheduled job requests of this
// process and runs each when due on the manager's own threads, making the job through the added
// JobCreators. One-off requests run once; periodic and daily ones run again until cancelled; a run
// that returns RESCHEDULE runs again after a back-off (30 s, doubling, at most 5 h). Requests live
// as long as the process.
package com.evernote.android.job;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class JobManager {

    private static final String TAG = "JobManager";
    private static final long BACKOFF_MS = TimeUnit.SECONDS.toMillis(30);
    private static final long MAX_BACKOFF_MS = TimeUnit.HOURS.toMillis(5);

    private static volatile JobManager instance;

    private final Context context;
    private final List<JobCreator> creators = new CopyOnWriteArrayList<>();
    private final Map<Integer, JobRequest> pending = new HashMap<>();
    private final Map<Integer, ScheduledFuture<?>> timers = new HashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final ScheduledThreadPoolExecutor executor;

    private JobManager(Context context) {
        this.context = context;
        final AtomicInteger threadCount = new AtomicInteger();
        executor = new ScheduledThreadPoolExecutor(2, runnable -> {
            Thread thread = new Thread(runnable, "JobManager-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        executor.setRemoveOnCancelPolicy(true);
    }

    /** Returns the manager, making it on the first call. */
    public static JobManager create(Context context) {
        if (instance == null) {
            synchronized (JobManager.class) {
                if (instance == null) {
                    Context app = context.getApplicationContext();
                    instance = new JobManager(app != null ? app : context);
                }
            }
        }
        return instance;
    }

    /** Returns the manager made by {@link #create(Context)}. */
    public static JobManager instance() {
        JobManager manager = instance;
        if (manager == null) {
            throw new IllegalStateException("JobManager.create() has not been called");
        }
        return manager;
    }

    /** Same as {@link #instance()}. */
    public static JobManager t() {
        return instance();
    }

    public void addJobCreator(JobCreator creator) {
        creators.add(creator);
    }

    /** Same as {@link #addJobCreator(JobCreator)}. */
    public void c(JobCreator creator) {
        addJobCreator(creator);
    }

    /** The requests of the tag that are waiting to run (repeating ones also while they run). */
    public synchronized Set<JobRequest> getAllJobRequestsForTag(String tag) {
        Set<JobRequest> result = new LinkedHashSet<>();
        for (JobRequest request : pending.values()) {
            if (request.tag.equals(tag)) {
                result.add(request);
            }
        }
        return result;
    }

    /** Same as {@link #getAllJobRequestsForTag(String)}. */
    public Set<JobRequest> k(String tag) {
        return getAllJobRequestsForTag(tag);
    }

    /** Cancels the request with the id; returns whether one was pending. */
    public synchronized boolean cancel(int jobId) {
        ScheduledFuture<?> timer = timers.remove(jobId);
        if (timer != null) {
            timer.cancel(false);
        }
        return pending.remove(jobId) != null;
    }

    /** Same as {@link #cancel(int)}. */
    public boolean d(int jobId) {
        return cancel(jobId);
    }

    /** Cancels the requests of the tag; returns how many there were. */
    public synchronized int cancelAllForTag(String tag) {
        int count = 0;
        for (JobRequest request : getAllJobRequestsForTag(tag)) {
            if (cancel(request.jobId)) {
                count++;
            }
        }
        return count;
    }

    synchronized int schedule(JobRequest request) {
        if (request.updateCurrent) {
            cancelAllForTag(request.tag);
        }
        if (request.jobId == 0) {
            request.jobId = nextId.getAndIncrement();
        }
        pending.put(request.jobId, request);
        arm(request, request.startMs);
        log("Scheduled " + request + " in " + request.startMs + " ms");
        return request.jobId;
    }

    void scheduleAsync(final JobRequest request) {
        executor.execute(() -> schedule(request));
    }

    private synchronized void arm(final JobRequest request, long delayMs) {
        timers.put(request.jobId, executor.schedule(() -> run(request), Math.max(0, delayMs), TimeUnit.MILLISECONDS));
    }

    private void run(JobRequest request) {
        synchronized (this) {
            if (pending.get(request.jobId) != request) {
                return;
            }
            timers.remove(request.jobId);
            if (!request.isPeriodic() && !request.isDaily()) {
                pending.remove(request.jobId);
            }
        }
        Job job = createJob(request.tag);
        if (job == null) {
            log("No job for tag " + request.tag + ", dropping " + request);
            synchronized (this) {
                pending.remove(request.jobId);
            }
            return;
        }
        Job.Result result;
        try {
            result = job.runJob(context, new Job.Params(request));
        } catch (Throwable t) {
            Log.e(TAG, "Job " + request + " crashed", t);
            result = Job.Result.FAILURE;
        }
        log("Finished " + request + ": " + result);
        synchronized (this) {
            // Repeating requests stay pending while they run, unless cancelled meanwhile.
            boolean stillPending = pending.get(request.jobId) == request;
            if (request.isPeriodic()) {
                if (stillPending) {
                    request.failureCount = result == Job.Result.RESCHEDULE ? request.failureCount + 1 : 0;
                    arm(request, request.intervalMs);
                }
            } else if (request.isDaily()) {
                if (stillPending && result == Job.Result.SUCCESS) {
                    arm(request, DailyJob.delayUntilWindow(System.currentTimeMillis(),
                            request.dailyStartMs, request.dailyEndMs, true));
                } else if (stillPending) {
                    pending.remove(request.jobId);
                }
            } else if (result == Job.Result.RESCHEDULE) {
                request.failureCount++;
                pending.put(request.jobId, request);
                arm(request, Math.min(MAX_BACKOFF_MS, BACKOFF_MS << Math.min(request.failureCount - 1, 20)));
            }
        }
    }

    private Job createJob(String tag) {
        for (JobCreator creator : creators) {
            Job job = creator.create(tag);
            if (job != null) {
                return job;
            }
        }
        return null;
    }

    private static void log(String message) {
        if (JobConfig.isLogcatEnabled()) {
            Log.d(TAG, message);
        }
    }
}
