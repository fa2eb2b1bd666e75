/*
 * Decides when foreground syncs happen for each account. One SyncBackoffScheduler per user ID,
 * created on first use and kept across calls, holds the timing per account key; isTimeToSync,
 * recordSync, updateSyncRate and resetSyncState all go through it. scheduleNextSync asks the
 * tracker for the next time, turns it into a delay and queues a SyncRunnable, which later calls
 * startForegroundSync. If the sync service refuses to start, startForegroundSync queues another
 * attempt after the minimum interval. Every public method is synchronized on this instance.
 */
package com.evernote.client;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences;
import com.evernote.client.gtm.GtmFeature;
import com.evernote.util.AppComponents;
import com.evernote.util.SqlLikeEscaper;
import com.evernote.util.TaskScheduler;
import com.evernote.util.Tasks;

import messages.ClientSyncRateConfig;
import messages.SyncState;

import logging.Logger2;
import app.platform.time.Clock;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SyncScheduler {

  static final Logger2 LOGGER = new Logger2(SyncScheduler.class.getSimpleName(), null);

  /**
   * The bounds are 3 seconds and 30 minutes, passed to every tracker as its minimum and maximum
   * interval.
   */
  public static final long MIN_DELAY_MS = DateUtils.SECOND_IN_MILLIS * 3L;
  public static final long MAX_DELAY_MS = DateUtils.MINUTE_IN_MILLIS * 30L;

  private final Tasks scheduler;
  private final Clock syncPolicy;
  private final SqlLikeEscaper syncConfig;
  private final Context context;

  private final long minIntervalMillis;

  private final long maxIntervalMillis;

  /**
   * Drawn once per scheduler from Math.random(), so it lies in [0, 1), and all trackers of this
   * scheduler share it.
   */
  private final double jitter;

  /**
   * Keyed by user ID. getOrCreateTracker adds entries and onAccountRemoved drops them.
   */
  private final Map<Integer, SyncBackoffScheduler> syncers = new HashMap<>();

  private final boolean debugLogging;

  public SyncScheduler(Tasks scheduler, Context context, Clock syncPolicy,
                            SqlLikeEscaper syncConfig) {
    this.debugLogging = AppComponents.features().isDebugLogging();
    this.context = context.getApplicationContext();
    this.scheduler = scheduler;
    this.syncPolicy = syncPolicy;
    this.syncConfig = syncConfig;
    this.minIntervalMillis = MIN_DELAY_MS;
    this.maxIntervalMillis = MAX_DELAY_MS;
    this.jitter = Math.random();
  }

  private synchronized SyncBackoffScheduler getOrCreateTracker(@NonNull BaseAccount account) {
    if (syncers.containsKey(account.getUserId())) {
      return syncers.get(account.getUserId());
    }
    SyncBackoffScheduler value = new SyncBackoffScheduler(syncPolicy, syncConfig, minIntervalMillis,
        maxIntervalMillis, jitter);
    syncers.put(account.getUserId(), value);
    return value;
  }

  public synchronized void onAccountRemoved(@NonNull AppAccountInfo info) {
    // Later calls for this account start with a new tracker.
    syncers.remove(info.accountNumber);
  }

  public synchronized boolean isTimeToSync(@NonNull BaseAccount account, String accountKey) {
    if (!AppComponents.visibility().isVisible()) {
      if (debugLogging) LOGGER.warning("isTimeToSync - app not visible", null);
      return false;
    }
    SyncBackoffScheduler tracker = getOrCreateTracker(account);
    boolean canSync = tracker.canSync(accountKey);
    if (debugLogging) LOGGER.debug("isTimeToSync: " + accountKey + " : " + canSync, null);
    return canSync;
  }

  public synchronized void scheduleNextSync(@NonNull BaseAccount account) {
    if (!GtmFeature.Feature.DYNAMIC_FOREGROUND_SYNC.isEnabled()) {
      LOGGER.warning("scheduleNextSync - disabled by tag manager", null);
      return;
    }

    // Do not schedule next sync call when app is not in foreground
    if (!AppComponents.visibility().isVisible()) {
      LOGGER.warning("scheduleNextSync - app not visible", null);
      return;
    }

    // An IllegalStateException from the tracker or the task scheduler is logged and swallowed, and
    // no sync is queued in that case.
    try {
      long nextSync = getOrCreateTracker(account).calculateNextSyncTime();
      Objects.requireNonNull(syncPolicy);
      // The tracker returns a point in time, so subtracting now gives a delay. The delay is
      // clamped at zero so an overdue time runs at once; for example, a time 1,000 ms in the past
      // gives 0.
      nextSync = Math.max(nextSync - syncPolicy.now(), 0);

      // The runnable carries this account, so the later sync targets it rather than whichever
      // account is active by then.
      LOGGER.debug("scheduleNextSync nextSync: " + nextSync, null);
      ((TaskScheduler) scheduler).schedule(new SyncRunnable(this, 1, account), nextSync, true);
    } catch (IllegalStateException e) {
      LOGGER.error("Failed to schedule next sync", e);
    }
  }

  public synchronized void resetSyncState(@NonNull BaseAccount account) {
    // Creates a tracker first if the account has none.
    getOrCreateTracker(account).applyPendingDelays();
  }

  public synchronized void recordSync(@NonNull BaseAccount account, String accountKey) {
    getOrCreateTracker(account).setBackOffDelay(accountKey);
  }

  public synchronized void updateSyncRate(@NonNull BaseAccount account, String accountKey,
      SyncState syncState) {
    ClientSyncRateConfig config = syncState.getClientSyncRateConfig();
    // Falls back to 70,000 ms (70 s) when the server sent no rate config.
    long interval = config == null ?
        70000L
        :
        config.getSyncStateIntervalMillis();
    long overrideInterval;
    // Any key other than Business or Personal uses the linked override. A null accountKey throws
    // NullPointerException at this String switch.
    switch (accountKey) {
      case "Business":
        overrideInterval = AppPreferences.TestPreferences.overrideSyncIntervalBusiness.get();
        break;
      case "Personal":
        overrideInterval = AppPreferences.TestPreferences.overrideSyncIntervalPersonal.get();
        break;
      default:
        overrideInterval = AppPreferences.TestPreferences.overrideSyncIntervalLinked.get();
        break;
    }
    // a positive test override replaces the server provided interval
    interval = overrideInterval > 0 ? overrideInterval : interval;

    // For example, a server interval of 70,000 with a Personal override of 10,000 stores 10,000,
    // while an override of 0 or less keeps 70,000.
    SyncBackoffScheduler tracker = getOrCreateTracker(account);
    tracker.setNextSyncDelay(accountKey, interval);
  }

  public synchronized void startForegroundSync(BaseAccount value) {
    // An invalid account is dropped without queuing a retry.
    if (!value.isValid()) {
      return;
    }
    // A false result means no sync started, so the task is queued again after minIntervalMillis (3
    // s). This repeats until a start succeeds, the account becomes invalid, or the runnable finds
    // the app not visible.
    if (!SyncService.startSync(context,
        new SyncService.SyncOptions(value,
            false, SyncService.SyncType.FOREGROUND, false),
        "Foreground Sync based on server provided interval" + SyncScheduler.class.getName())) {
      // retrigger later, sync not available
      ((TaskScheduler) scheduler).schedule(new SyncRunnable(this, 1, value), minIntervalMillis, true);
    }
  }
}
