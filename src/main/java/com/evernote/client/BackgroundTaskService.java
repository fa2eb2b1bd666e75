/*
 * Runs periodic background work as a Job of two kinds, LOCAL and ALL, each under its own tag.
 * launch enqueues an immediate first-run ALL job; onRunJob then does the local work, may schedule
 * a LOCAL run ahead of the next welcome notification, reschedules the ALL run when needed, and
 * does the server work only on later ALL runs. The static scheduled flag and the pending ALL
 * requests together keep repeated launches from stacking schedules. The task type and the
 * first-run and reschedule choices reach onRunJob as job extras.
 */
package com.evernote.client;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.messages.EvernoteGCM;
import com.evernote.messages.MessageManager;
import com.evernote.messages.WelcomeNotificationsUtil;
import com.evernote.sync.SyncTaskQueue;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.evernote.util.DebugReport;
import com.evernote.util.PromoCodeManager;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import logging.Logger2;
import android.text.format.DateUtils;

import java.util.Random;
import java.util.Set;

/**
 * Job that runs the periodic local and server background tasks.
 */
public class BackgroundTaskService extends Job {
  protected static final Logger2 logger = Logger2.forClass(BackgroundTaskService.class);
  /**
   * Set by onRunJob once a run passes its first-run check and cleared only by reset; it is held in
   * memory only, so a new process starts with false and depends on isAllTaskScheduled.
   */
  protected static volatile boolean scheduled = false;

  /**
   * The constant's name(), not its job tag, goes into the TASK_TYPE extra and is compared back in
   * onRunJob.
   */
  public enum BackgroundTaskType {
    LOCAL("BackgroundTaskService_LOCAL"),
    ALL("BackgroundTaskService_ALL");

    private final String mJobTag;

    BackgroundTaskType(String jobTag) {
      mJobTag = jobTag;
    }

    public String getJobTag() {
      return mJobTag;
    }
  }

  /**
   * Cancel all pending task executions
   */
  public static void cancelAllTasks() {
    cancelJob(BackgroundTaskType.LOCAL);
    cancelJob(BackgroundTaskType.ALL);
  }

  /**
   * Cancel the pending task of the given type.
   */
  private static void cancelJob(BackgroundTaskType bgTaskType) {
    // cancelAllForTag returns how many requests it cancelled, so only a real cancellation is
    // logged.
    if (JobManager.instance().cancelAllForTag(bgTaskType.getJobTag()) > 0) {
      logger.info("BackgroundTaskService:cancelJob TaskType:" + bgTaskType, null);
    }
  }

  /**
   * Do a bunch of tasks that do not involve the server
   */
  private void runNonServerTasks() {
    try {
      DebugReport.debugLog(logger, "doNonServerTasks");
      MessageManager.getInstance().processLocalMessages(getContext().getApplicationContext());
      PromoCodeManager.checkPreloadFlag(true);

    } catch (Exception ex) {
      logger.error("doNonServerTasks error", ex);
    }
  }

  /**
   * Do tasks that involve the server
   */
  private void runServerTasks() {
    // All steps share one try, so an exception in an early step, such as the sync queue, skips the
    // rest for this run and is only logged.
    try {
      DebugReport.debugLog(logger, "doServerTasks - called");
      StorageMigrationJob.doExternalMigrationRequest(getContext());
      SyncTaskQueue.runTasks();

      MessageManager mm = MessageManager.getInstance();
      mm.processServerMessages(getContext().getApplicationContext());
      mm.refreshMessages(false, true);

      EvernoteGCM.getInstance().initialize();

      final boolean overrideInterval = AppPreferences.TestPreferences.overrideBackgroundSchedule.getValue() != null;
      SplitTestManager.getSplitTest().fetchInBackground(overrideInterval);

    } catch (Exception ex) {
      logger.error("doServerTasks error", ex);
    }
  }

  /**
   * Run the task immediately.
   */
  public static void runJobNow(@NonNull BackgroundTaskType bgTaskType, boolean isFirstTime, boolean rescheduleAllTask) {
    final PersistableBundleCompat jobArgs = new PersistableBundleCompat();
    jobArgs.putBoolean("RUN_IF_FIRST_TIME", isFirstTime);
    jobArgs.putString("TASK_TYPE", bgTaskType.name());
    jobArgs.putBoolean("RESCHEDULE_ALL_TASK", rescheduleAllTask);

    final JobRequest jobRequest = new JobRequest.Builder(bgTaskType.getJobTag())
        .z(jobArgs)
        .x(1L)
        .w();

    jobRequest.E();
  }
  
  /**
   * Does nothing when this process has already run the service or isAllTaskScheduled reports an
   * ALL request; otherwise it enqueues a first-run ALL job with no reschedule request.
   */
  public static void launch() {
    if (!scheduled && !isAllTaskScheduled()) {
      logger.debug("Attempting to launch BackgroundTaskService", null);
      runJobNow(BackgroundTaskType.ALL, true, false);
    }
  }

  /**
   * Gives -1, meaning no override, unless a debug or internal build has the override preference
   * set. The value is in seconds, so "30" gives 30000 ms. A non-integer shows a toast and gives
   * -1, and callers ignore any value not above zero.
   */
  private static long getTesterDelayMillis() {
    if (AppComponents.features().isDebugEnabled() || AppComponents.features().isInternalBuild()) {
      final String testInterval = AppPreferences.TestPreferences.overrideBackgroundSchedule.getValue();
      if (testInterval != null) {
        int val;
        try {
          val = Integer.valueOf(Integer.parseInt(testInterval));
        } catch (NumberFormatException nfe) {
          ToastUtils.showMessageWithGravity(R.string.invalid_no_number, Toast.LENGTH_LONG, 0);
          logger.error("tester didn't input an integer", null);
          return -1L;  //no delay
        }

        return val * 1000;
      }
    }

    return -1L;
  }

  /**
   * Given the current time, this computes the next time the task execution
   * should be scheduled. The first run gets a random delay within the interval;
   * a tester override replaces the computed time.
   */
  private static long computeNextRunTime(boolean isFirstRun) {
    long nextRunIn;
    final int delayDuration = (int) TimeUtils.hoursToMillis(8);
    if (isFirstRun) {
      // Eight hours is 28,800,000 ms; a first run lands at a random point within that span, while
      // later runs land exactly eight hours out.
      nextRunIn = System.currentTimeMillis() + new Random().nextInt(delayDuration);
    } else {
      nextRunIn = System.currentTimeMillis() + delayDuration;
    }

    final long testerDelay = getTesterDelayMillis();
    // A positive tester delay replaces the computed time outright rather than adding to it.
    if (testerDelay > 0L) {
      nextRunIn = System.currentTimeMillis() + testerDelay;
    }
    return nextRunIn;
  }

  /**
   * Reset the service state.
   */
  public static void reset() {
    scheduled = false;
  }

  private static boolean isAllTaskScheduled() {
    final Set<?> alarms = JobManager.instance().k(BackgroundTaskType.ALL.getJobTag());
    return alarms.size() > 0;
  }

  public static void onUserLoggedIn() {
    Logger2 _logger = logger;
    _logger.debug("User logged in, schedule local tasks", null);
    scheduleNextLocalTaskIfNeeded();
  }

  public static void onUserLoggedOut() {
    Logger2 _logger = logger;
    _logger.debug("User logged out, cancel local tasks", null);
    cancelJob(BackgroundTaskType.LOCAL);
  }

  private static void scheduleJob(long nextRunInMillis, BackgroundTaskType bgTaskType) {
    // Cancelling first makes the new request replace any earlier one under the same tag.
    cancelJob(bgTaskType);

    // The delay is floored at one second: a time 5000 ms in the past still gives 1000 ms, and
    // eight hours ahead gives 28,800,000 ms.
    final long relativeNextRun = Math.max(1000L, nextRunInMillis - System.currentTimeMillis());

    final PersistableBundleCompat jobArgs = new PersistableBundleCompat();
    jobArgs.putString("TASK_TYPE", bgTaskType.name());

    final JobRequest.Builder jb = new JobRequest.Builder(bgTaskType.getJobTag())
        .y(relativeNextRun, relativeNextRun)
        .z(jobArgs);
    // Only ALL requests, whose runs may do the server tasks, get NetworkType.CONNECTED.
    if (BackgroundTaskType.ALL.equals(bgTaskType)) {
      jb.B(JobRequest.NetworkType.CONNECTED);
    }
    final JobRequest jobRequest = jb.w();

    jobRequest.E();

    logger.info("BackgroundTaskService: scheduleJob time = " + DateUtils.formatElapsedTime(relativeNextRun / 1000L)
        + " TaskType:" + bgTaskType, null);
  }

  private static void scheduleNextLocalTaskIfNeeded() {
    // This uses the fixed interval, never the random first-run delay, as the cutoff for whether a
    // LOCAL run is worth scheduling.
    final long nextAllTaskTime = computeNextRunTime(false);
    long nextLocalTaskTime = WelcomeNotificationsUtil.getNextNotificationTime();

    final long testerDelay = getTesterDelayMillis();
    if (testerDelay > 0L) {
      nextLocalTaskTime = System.currentTimeMillis() + testerDelay;
    }

    // A notification in two hours against an ALL run in eight schedules LOCAL in two hours. A
    // notification in ten hours, or none at all (a time not above zero), is skipped and
    // reconsidered when that ALL run calls this method again.
    if (nextLocalTaskTime > 0L && nextLocalTaskTime < nextAllTaskTime) {
      scheduleJob(nextLocalTaskTime, BackgroundTaskType.LOCAL);
    } else {
      logger.info("scheduleNextLocalTaskIfNeeded - no special local needs so skipping", null);
    }
  }

  @NonNull
  @Override
  protected Job.Result onRunJob(Job.Params params) {
    final long startTime = System.currentTimeMillis();

    try {
      getContext().getApplicationContext();

      // A missing extra reads as false, so jobs from scheduleJob, which never set it, never count
      // as first runs.
      final boolean isFirstRun = params.a().getBoolean("RUN_IF_FIRST_TIME", false);
      // Skip if the service is already scheduled.
      if (isFirstRun && (scheduled || isAllTaskScheduled())) {
        logger.info("BackgroundTaskService: Service is already scheduled, return", null);
        return Job.Result.SUCCESS;
      }
      // Set before the work so that launch calls made during this run see the service as
      // scheduled.
      scheduled = true;

      // Any TASK_TYPE but LOCAL, even a missing one, counts as an ALL run.
      final boolean isAllTask = !TextUtils.equals(params.a().getString("TASK_TYPE", null), BackgroundTaskType.LOCAL.name());
      runNonServerTasks();

      // check local tasks
      scheduleNextLocalTaskIfNeeded();

      // Schedule the next all-task run on first run, for a non-local task,
      // or if there is a pending request to reschedule the all-task service
      if (isFirstRun || isAllTask || params.a().getBoolean("RESCHEDULE_ALL_TASK", false)) {
        // Only a first run gets the random delay; every other reschedule uses the fixed interval.
        scheduleJob(computeNextRunTime(isFirstRun), BackgroundTaskType.ALL);
        logger.info("BackgroundTaskService: nextAllTaskAlarm scheduled", null);
      }

      // Run the server tasks for a scheduled all-task run that is not the first run
      if (!isFirstRun && isAllTask) {
        // A first run only sets up the schedule; server work waits for the ALL run it scheduled.
        runServerTasks();
      }

    } catch (Exception ex) {
      // SUCCESS is still returned below whatever failed; if the failure came before the ALL
      // reschedule, this pass sets no new ALL run.
      logger.error("BackgroundTaskService error", ex);

      CrashReporter.reportException(ex);
    } finally {
      final long endTime = System.currentTimeMillis();
      logger.debug("BackgroundTaskService: total time to run = " +
          (endTime - startTime) + " millis", null);

    }
    return Job.Result.SUCCESS;
  }
}
