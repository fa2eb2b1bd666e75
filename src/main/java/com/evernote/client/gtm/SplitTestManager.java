/*
 * Keeps split-test values from a Tag Manager container and hands them to callers. At startup it
 * loads saved entries or the bundled default container into SplitTestStore, later fetches refresh
 * the container from the server, and getValue reads entries from the store. onApplicationStart
 * starts a loader thread and a 3-second timer, and either one releases initLatch, which
 * fetchFromServer and waiting reads block on. Container work runs under the instance monitor and
 * shares containerHolder, and every update2 call sits behind an isContainerCompatible check.
 * Account, device and per-test bucket values go into the data layer at startup and on log-in or
 * log-out, followed by updateWithNewDataLayer.
 */
package com.evernote.client.gtm;

import util.ContainerHolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.auth.ServiceLevel;

import logging.Logger2;
import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.AppPreferences2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccessibilityHelper;
import com.evernote.util.AppComponents;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.CrashReporter;
import com.evernote.util.DisplayUtil;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.TimeUtils;
import com.google.android.gms.tagmanager.b_2;
import com.google.android.gms.tagmanager.c_2;
import com.obnevio.evertask.R;
import com.obnevio.privacy.PrivacyPolicyManager;


import buildinfo.BuildInfo;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SplitTestManager {
  /**
   * Created lazily by getInstance under the class lock.
   */
  private static SplitTestManager instance;

  protected static final Logger2 log = Logger2.forClass(SplitTestManager.class);
  protected volatile SplitTestStore store;
  /**
   * Created with a count of 1 and never replaced, so after the first countDown every later await
   * returns at once and further countDown calls do nothing.
   */
  protected CountDownLatch initLatch;

  private Context context;
  private ExecutorService executor;
  /**
   * Last value seen per entry key; getValue uses it only to log when an entry's value changes,
   * never to answer a read.
   */
  private Map<String, String> valueCache = Collections.synchronizedMap(new HashMap<>());
  /**
   * Read and replaced under the instance monitor; null until a default or fetched container passes
   * the checks, and set back to null by switchContainer.
   */
  private volatile ContainerHolder containerHolder;
  /**
   * 0 reads from the store, 1 (suppressValues) makes getValue return null, and 2
   * (useFallbackValues) makes it return a new random UUID on each call.
   */
  private int overrideMode = 0;
  /**
   * Set true by onApplicationStart and never reset here; while true, getValue with waitForInit
   * blocks on initLatch.
   */
  private volatile boolean startupPending;

  private SplitTestManager(Context context) {
    this.context = context;
    store = SplitTestStore.getInstance();
    initLatch = new CountDownLatch(1);
    // One worker thread runs both container refreshes and the tasks queued by getValue, so those
    // tasks wait behind a slow refresh.
    executor = Executors.newSingleThreadExecutor();
    startupPending = false;
  }

  private boolean isContainerCompatible(com.google.android.gms.tagmanager.a_2 container) {
    if (container == null) {
      return false;
    }

    try {
      // The value under "min-app-version" is cast to int; a missing key or a value of another type
      // throws into the catch and counts as incompatible.
      int min = (int) container.c("min-app-version");
      // Compatible when the container's minimum does not exceed 2253, so a minimum of 2000 passes
      // and 2300 fails.
      boolean compat = 2253 >= min;
      log.debug("container version is " + min, null);
      log.debug("container is for this app version? " + compat, null);
      return compat;
    } catch (Exception e) {
      CrashReporter.reportException(e);
      return false;
    }
  }

  /**
   * Fetching is skipped when any account reports isChinaRegion() or the network is detected as the
   * China network; the same check makes loadDefaultContainer use d() instead of e().
   */
  private static boolean isAccessDisabled() {
    Iterator iterator = AppComponents.accountManager().getAccounts().iterator();
    while (iterator.hasNext()) {
      if (((BaseAccount) iterator.next()).getInfo().isChinaRegion()) {
        return true;
      }
    }
    return ChinaNetworkUtil.isChinaDevice();
  }

  /**
   * Needs initLatch released first. With a loaded container it refreshes that container in place.
   * Without one it asks the tag manager for a holder and keeps it only if the status is success
   * and the container is compatible, then refreshes it. In both paths the store is updated only
   * from a compatible container.
   */
  private void fetchFromServer(long timeout, TimeUnit timeUnit) {
    if (isAccessDisabled()) {
      log.debug("won't fetchFromServer() since access is disabled", null);
      return;
    }

    log.debug("fetchFromServer()", null);

    try {
      // This wait has no limit, so the call blocks until onApplicationStart (or another countDown)
      // releases the latch.
      initLatch.await();

      log.debug("fetchFromServer(): entering synchronized block", null);
      // Java monitors are reentrant, so updateWithNewDataLayer can call this while already holding
      // the monitor.
      synchronized (this) {

        log.debug("fetchFromServer(): entered synchronized block", null);

        if (containerHolder != null && containerHolder.getContainer() != null) {
          log.debug("\tcontainer holder available, refreshing ... ", null);
          if (refreshContainer(containerHolder, timeout, timeUnit)) {
            log.debug("\t... success!", null);
            com.google.android.gms.tagmanager.a_2 container = containerHolder.getContainer();
            if (container == null) {
              CrashReporter.reportException(new Exception("possible GTM throttling?"));
            } else if (isContainerCompatible(container)) {
              store.update2(container);
            }
          } else {
            log.debug("\t... failed", null);
          }

        } else {
          log.debug("\tcontainer holder not available, getting one from tag manager...", null);
          // The awaited holder is stored only if its status is success and its container is
          // compatible, so a failed load leaves containerHolder null and the next call tries
          // again.
          ContainerHolder holder = c_2.c(context).e(getContainerId(), R.raw.gtm_default_container).await(timeout, timeUnit);
          com.google.android.gms.tagmanager.a_2 container = holder.getContainer();
          if (holder.getStatus().isSuccess() && isContainerCompatible(container)) {
            containerHolder = holder;
            if (refreshContainer(containerHolder, timeout, timeUnit) && isContainerCompatible(containerHolder.getContainer())) {
              store.update2(containerHolder.getContainer());
            }
          }
        }
      }

    } catch (Throwable e) {
      // Timeouts, interrupted waits and other failures are reported and swallowed, so callers get
      // no success signal.
      CrashReporter.reportException(e);
      log.error("error", e);

    } finally {
      log.debug("fetchFromServer(): end synchronized block", null);
    }
  }

  /**
   * to get a new container, change the ID here
   */
  private String getContainerId() {
    // The test preference, when set, wins over the build-based ID; switchContainer takes effect
    // through it.
    if (AppPreferences.TestPreferences.useDifferentTagManager.value() != null) {
      return AppPreferences.TestPreferences.useDifferentTagManager.value();
    }

    if (!AppComponents.features().isPublicBuild()) {
      return "GTM-AAAAAA";

    // public build
    } else {
      return "GTM-BBBBBB";
    }
  }

  /**
   * simple method for obtaining a consistent hash value based on the user id and test name
   *
   * NOTE: a value saved in the split_testing_debug_prefs preferences takes precedence
   */
  public static long getHashForTestId(Context context, String testId, boolean useVersion) {
    // Missing default-account info yields 0, which pushDataLayerValues turns into bucket 0.
    AppAccountInfo info = AppComponents.defaultAccount().getInfo();
    if (info == null) {
      log.warn("getHashForTestId - accountInfo is null; returning 0", null);
      return 0L;
    }

    SharedPreferences prefs = context.getSharedPreferences("split_testing_debug_prefs", Context.MODE_PRIVATE);
    // The cache key is "<userId>_<testId>", with "_2253" appended when useVersion is set, so
    // versioned and unversioned buckets are kept apart: user 42 and test "X" give "42_X" or
    // "42_X_2253".
    final String prefName = Integer.toString(info.getUserId()) + "_" + testId;
    String name;
    if (useVersion) {
      name = prefName + "_2253";
    } else {
      name = prefName;
    }
    // -1 marks "no saved value"; computed values are never negative, so they cannot collide with
    // it.
    if (prefs.getLong(name, -1) != -1) {
      return prefs.getLong(name, -1);
    }

    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.reset();
      if (useVersion) {
        // int + String concatenates as text, so user 42 and test "X" hash the string "42X2253".
        digest.update((info.getUserId() + testId + 2253).getBytes());
    } else {
        digest.update((info.getUserId() + testId).getBytes());
      }
      byte messageDigest[] = digest.digest();
      // Combines the last two signed digest bytes: 0x01,0x02 give (1<<8)+2 = 258, and 0xFF,0x80
      // give -256-128 = -384, which becomes 384. Results fall in 0..32896, and callers reduce them
      // with % 100.
      long val = Math.abs((messageDigest[messageDigest.length - 2] << 8) + messageDigest[messageDigest.length - 1]);
      // Saved so later calls read the same number back from the prefs without hashing again.
      prefs.edit().putLong(name, val).apply();
      return val;

    } catch (Exception e) {
      log.error("getHashForTestId - exception thrown: ", e);
    }

    log.warn("getHashForTestId - reached end of method. This should not happen! Returning 0.", null);
    return 0L;
  }

  public synchronized static SplitTestManager getSplitTest() {
    return AppComponents.splitTest();
  }

  public static synchronized SplitTestManager getInstance() {
    if (instance == null) {
      instance = new SplitTestManager(Evernote.getAppContext());
    }
    return instance;
  }

  /**
   * Runs holder.refresh() on the executor and waits up to the timeout for it to finish. Returns
   * true only if the task ended in time, and false on timeout or interruption. A timed-out refresh
   * keeps running and occupies the executor's single thread.
   */
  private boolean refreshContainer(final ContainerHolder holder, long timeout, TimeUnit timeUnit) {
    log.debug("refreshing container ...", null);
    final CountDownLatch done = new CountDownLatch(1);
    executor.submit(new Runnable() {
      @Override
      public void run() {
        log.debug("... calling refresh ... ", null);
        try {
          if (holder != null) {
            holder.refresh();
          }
        } catch (Throwable e) {
          CrashReporter.reportException(e);
          log.error("error", e);
        } finally {
          // Counting down in finally releases the waiter whether refresh returned or threw.
          try { done.countDown(); } catch (Throwable e) {};
        }
      }
    });

    boolean success = false;
    try {
      // await returns false when the timeout passes first; an interrupt leaves success false.
      success = done.await(timeout, timeUnit);
    } catch (InterruptedException e) {

    }

    if (success) {
      if (holder.getContainer() != null) {
        Objects.requireNonNull(holder.getContainer());
      } else {
        log.debug("... success? " + success + " container is null", null);
      }
    } else {
      log.debug("... failed, wait timed out (probably hit the TagManager deadlock", null);
    }
    return success;
  }

  /**
   * Re-applies the current container after the data layer changes. When a holder exists but its
   * container is null, it falls back to a 2-second server fetch, which re-enters this monitor. It
   * does nothing when no holder has been loaded yet.
   */
  private void updateWithNewDataLayer() {
    try {
      log.debug("updateWithNewDataLayer(): entering synchronized block", null);
      synchronized (this) {

        log.debug("updateWithNewDataLayer(): entered synchronized block", null);

        if (containerHolder != null) {
          com.google.android.gms.tagmanager.a_2 container = containerHolder.getContainer();
          if (container == null) {
            CrashReporter.reportException(new Exception("possible GTM throttling?"));
            fetchFromServer(2L, TimeUnit.SECONDS);
          } else {
            if (isContainerCompatible(container)) {
              store.update2(container);
            }
          }
        }
      }
    } catch (Throwable t) {
      log.error("error", t);
      CrashReporter.reportException(t);
    } finally {
      log.debug("updateWithNewDataLayer(): exit synchronized block", null);
    }
  }

  public void suppressValues() {
    overrideMode = 1;
  }

  public void useFallbackValues() {
    overrideMode = 2;
  }

  public void clearSavedValues() {
    if (store != null) {
      store.dump();
    }
  }

  public boolean getBooleanValue(GtmExperiment test) {
    String value = getValue(test, true, true);
    boolean val;
    // Null, empty or any text other than "true" (case ignored) gives false, so the suppressed and
    // fallback modes both read as false.
    if (TextUtils.isEmpty(value)) {
      log.warn("getBooleanValue - for test id, " + test.name() + " getValue returned empty string; returning false", null);
      val = false;
    } else {
      val = Boolean.parseBoolean(value);
    }
    return val;
  }

  /** Records an access of the experiment's value, as a read with recordAccess does. */
  public void trackEntryAccessToAnalytics(GtmExperiment test) {
    getValue(test, false, true);
  }

  /**
   * Override modes answer first, before any waiting or store access. Otherwise, with waitForInit
   * set after startup began, it waits on initLatch, which the startup timer releases about 3
   * seconds after onApplicationStart; an interrupted wait returns null. The entry is looked up by
   * the experiment's toString(), and a missing entry or any thrown error returns null.
   */
  public String getValue(GtmExperiment test, boolean waitForInit, boolean recordAccess) {
    if (overrideMode == 1) {
      return null;
    }

    if (overrideMode == 2) {
      return Evernote.randomUuid();
    }

    if (waitForInit && startupPending) {
      Throwable exception = null;
      Long tstart = null;
      try {
        tstart = System.currentTimeMillis();
        initLatch.await();
      } catch (Throwable e) {
        exception = e;
      }
      if (exception != null) {
        return null;
      }
    }

    try {
      SplitTestStore.SplitTestEntry entry = store.recordAccess(test.toString(), recordAccess);

      if (recordAccess) {
        executor.submit(new Runnable() {
          @Override
          public void run() {
            if (PrivacyPolicyManager.isAgreed()) {
              boolean inSession = Tracker.isInSession();
            }
          }
        });
      }

      if (entry != null) {
        if (!entry.value.equals(valueCache.get(entry.key))) {
          log.debug("\tgot value [" + entry.campaign + ", " + entry.audience + ", " + entry.label + ", " + entry.value + "]", null);
        }
        valueCache.put(entry.key, entry.value);
        return entry.value;
      }
    } catch (Throwable t) {
      CrashReporter.reportException(t);
    }
    return null;
  }

  /**
   * Used when startup finds nothing saved or after an upgrade, and does nothing once a holder
   * exists. The zero-second await takes whatever the tag manager returns at once. The holder is
   * kept and written to the store only if its status is success, the container is compatible and
   * container.e() is true.
   */
  protected void loadDefaultContainer() throws Exception {
    try {
      log.debug("loadDefaultContainer(): entering synchronized block", null);
      synchronized (this) {

        log.debug("loadDefaultContainer(): entered synchronized block", null);

        if (containerHolder == null) {
          c_2 tagManager = c_2.c(context);
          ContainerHolder holder = (isAccessDisabled()
              ? tagManager.d(getContainerId(), R.raw.gtm_default_container)
              : tagManager.e(getContainerId(), R.raw.gtm_default_container)).await(0L, TimeUnit.SECONDS);
          com.google.android.gms.tagmanager.a_2 container = holder.getContainer();
          if (holder.getStatus().isSuccess() && isContainerCompatible(container) && container.e()) {
            containerHolder = holder;
            store.update2(containerHolder.getContainer());
          } else {
            log.debug("\tfailed to load default container!", null);
          }
        } else {
          log.debug("\tcontainer holder is already instantiated, not loading default container", null);
        }
      }

    } finally {
      log.debug("loadDefaultContainer(): done. exit synchronized block", null);
    }
  }

  /**
   * Marks startup as pending, then releases initLatch in one of four ways: at once when
   * CrashReporter.isUsageBlocked() is true, when the loader thread ends, when the 3000 ms timer
   * fires, or when setting up either of these throws. The latch's count of 1 means the first of
   * these releases waiters and the rest do nothing.
   */
  public void onApplicationStart(boolean isUpgrade) {
    try {
      startupPending = true;

      log.debug("onApplicationStart()", null);

      if (CrashReporter.isUsageBlocked()) {
        log.debug("onApplicationStart() -- usage blocked, latch down", null);
        initLatch.countDown();
        return;
      }

      Thread serviceInitThread = new Thread() {
        @Override
        public void run() {
          try {
            log.debug("onApplicationStart() -- loader thread", null);

            // Runs on the loader thread before the store and container work below, not on the
            // caller's thread.
            pushDataLayerValues(AppComponents.defaultAccount());

            if (isUpgrade) {
              log.debug("\tis app upgrade, clearing saved values and loading from default container", null);
              // On upgrade, saved entries are discarded and the bundled default container is used
              // instead.
              store.clear2();
              loadDefaultContainer();
            } else {
              log.debug("\tloading saved values from internal storage", null);
              boolean loadedFromServer = store.loadEntries();
              // A false result falls back to the bundled default container.
              if (!loadedFromServer) {
                log.debug("\tno saved values, loading from default container", null);
                loadDefaultContainer();
              } else {
                log.debug("\tloaded saved values from internal storage", null);
              }
            }

          } catch (Throwable t) {
            CrashReporter.reportException(t);

          } finally {
            log.debug("onApplicationStart() -- loader thread, latch down", null);
            // In finally, so an exception in loading still releases waiters.
            initLatch.countDown();
          }
        }
      };
      serviceInitThread.start();

      Timer latchTimeout = new Timer();
      latchTimeout.schedule(new TimerTask() {
        @Override
        public void run() {
          log.debug("onApplicationStart() -- timer, latch down", null);
          initLatch.countDown();
          // Cancelling ends the Timer's thread after its single run.
          latchTimeout.cancel();
        }
      }, 3000L);

    } catch (Throwable t) {
      CrashReporter.reportException(t);

      log.debug("onApplicationStart() -- error, latch down", null);
      initLatch.countDown();
    }
  }

  /**
   * A throttled fetch for background use. Unless forced, it skips when the last launch was more
   * than 15 days ago (1,296,000,000 ms), when less than 12 hours (43,200,000 ms) have passed since
   * the last attempt, or when a session is active. A forced call skips all three checks.
   */
  public void fetchInBackground(boolean forceUpdate) {
    SharedPreferences preferences = context.getSharedPreferences("split_testing_debug_prefs", Context.MODE_PRIVATE);

    if (!forceUpdate) {
      // A missing last-launch time defaults to now, so it never triggers the 15-day skip.
      long lastLaunchMillis = AppPreferences2.getAppPreferences(context).getLong("last_launch_time", System.currentTimeMillis());
      if (System.currentTimeMillis() - lastLaunchMillis > 86400000L * 15L) {
        log.debug("background update ignored -- user hasn't used the app for over 15 days", null);
        return;
      }

      // The last-attempt time is kept under key "0" in the same prefs as the hash buckets, whose
      // keys always contain "_" and so cannot clash. A missing value reads as 0 and lets the first
      // fetch through.
      long lastFetchMillis = preferences.getLong("0", 0);
      if (System.currentTimeMillis() < lastFetchMillis + 86400000L / 2) {
        log.debug("background update ignored -- hasn't been 12 hours yet.", null);
        return;
      }
    }

    if (!forceUpdate && Tracker.isInSession()) {
      log.debug("background update ignored -- user is in session", null);
    } else {
      log.debug("background update -- fetch new container values from server", null);
      fetchFromServer(30L,  TimeUnit.SECONDS);
    }

    // Written after a fetch and also after the in-session skip, so each attempt starts a new
    // 12-hour wait; commit writes synchronously.
    preferences.edit().putLong("0", System.currentTimeMillis()).commit();
  }

  public void onBootstrap() {
    log.debug("onBootstrap()", null);
    fetchFromServer(2L, TimeUnit.SECONDS);
  }

  public void onAccountLoggedIn() {
    pushDataLayerValues(AppComponents.defaultAccount());
    updateWithNewDataLayer();
  }

  public void onAccountLoggedOut() {
    pushDataLayerValues(null);
    updateWithNewDataLayer();
  }

  /**
   * Account values (service, tier, age in days) are added only when an account is given. User id,
   * device, locale, country, build and one bucket per V2 experiment follow, then session usage.
   * The user id is "logged-out" with no account. Otherwise it is the account's id, replaced by the
   * onboarding override pref when that parses to an int other than -1. A non-numeric override is
   * logged and ignored.
   */
  protected void pushDataLayerValues(@Nullable BaseAccount account) {
    try {
      String userId;

      if (account == null) {
        userId = "logged-out";
      } else {
        AppAccountInfo info = account.getInfo();
        int nUserId = 0;
        if (info != null) {
          // If info is null the id stays 0 and is pushed as "0".
          nUserId = info.getUserId();
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Evernote.getAppContext());
          AppPreferences.TestStringPref override = AppPreferences.TestPreferences.onboardingOverrideUserId;
          if (override.value() != null) {
            int override_id;
            try {
              override_id = Integer.parseInt(override.value());
              // -1 keeps the account's own user id
              if (override_id != -1) {
                log.info("ABTesting user id has been overridden", null);
                nUserId = override_id;
              }
            } catch (Throwable t) {
              log.error("Couldn't parse override userid for ABTesting", t);
            }
          }
        }
        userId = String.valueOf(nUserId);
      }

      if (!TextUtils.isEmpty(userId)) {
        userId.substring(userId.length() - 1, userId.length());
      }

      log.debug("pushDataLayerValues - entering synchronized block", null);
      synchronized (this) {
        log.debug("pushDataLayerValues - entered synchronized block", null);
        c_2 manager = c_2.c(context);
        b_2 dataLayer = manager.b();
        if (account != null) {
          // China-region accounts get one service label and all others get the other.
          dataLayer.c("evernote_service", account.getInfo().isChinaRegion() ? "obnevio" : "evernote");

          String serviceLevel;
          AppAccountInfo info = account.getInfo();
          // Business users get "business" whatever their service level; a null or unlisted level
          // becomes "basic".
          if (info.isBusinessUser()) {
            serviceLevel = "business";
          } else {
            ServiceLevel level = info.getServiceLevel();
            if (level != null) {
              if (level.equals(ServiceLevel.PLUS)) {
                serviceLevel = "plus";
              } else if (level.equals(ServiceLevel.PREMIUM)) {
                serviceLevel = "premium";
              } else if (level.equals(ServiceLevel.PRO)) {
                serviceLevel = "pro";
              } else {
                serviceLevel = "basic";
              }
            } else {
              serviceLevel = "basic";
            }
          }

          dataLayer.c("tier", serviceLevel);
          // Whole days since the account was created, rounded down by long division, so an account
          // created 10.5 days ago gives 10.
          dataLayer.c("user_age", (System.currentTimeMillis() - account.getInfo().getAccountCreatedDate()) / TimeUtils.daysToMillis(1));
        }

        Context context = Evernote.getAppContext();
        dataLayer.c("global_user_id", userId);
        dataLayer.c("tablet", DisplayUtil.isTablet());
        dataLayer.c("model", Build.MODEL);
        dataLayer.c("manufacturer", Build.MANUFACTURER);
        dataLayer.c("brand", Build.BRAND);
        dataLayer.c("product", Build.PRODUCT);
        dataLayer.c("device", Build.DEVICE);
        dataLayer.c("locale", Locale.getDefault().toString());
        dataLayer.c("keyboard", KeyboardUtils.getCurrentInputMethod());
        dataLayer.c("country", countryOf(context));
        dataLayer.c("accessibility", AccessibilityHelper.getAccessibilityServiceCount(context));
        dataLayer.c("sdk_int", Build.VERSION.SDK_INT);
        BuildInfo buildInfo = BuildInfo.getInstance(context);
        dataLayer.c("build_type", buildInfo.getValue(BuildInfo.BuildInfoKey.BUILD_TYPE));
        dataLayer.c("referral", buildInfo.getChannel());

        for (GtmExperiment test : GtmExperiment.values()) {
          if (test.isV2Test()) {
            String testname = test.toString();
            boolean useVersionCodeInBuckets = test.useVersionCodeInBucketCalculation();
            // The bucket is the hash modulo 100 (0..99), keyed by the experiment's toString(), so
            // a hash of 258 gives 58. Tests using the version code get a bucket separate from the
            // unversioned one.
            dataLayer.c(testname, (int) (getHashForTestId(this.context, testname, useVersionCodeInBuckets) % 100));
          }
        }

        addUsageValues(dataLayer);
      }

    } catch (Throwable t) {
      CrashReporter.reportException(t);

    } finally {
      log.debug("pushDataLayerValues - exit synchronized block", null);
    }
  }

  public void addUsageValues(b_2 dataLayer) {
    // Active days and session counts cover a 30-day window.
    dataLayer.c("num_days_active", AppComponents.defaultAccount().getSessionTracker().countActiveDays(30));
    dataLayer.c("active_time_of_day", AppComponents.defaultAccount().getSessionTracker().getBestTimeOfDay());
    dataLayer.c("num_sessions", AppComponents.defaultAccount().getSessionTracker().getSessionCount(30));
    dataLayer.c("most_active_day_of_week", AppComponents.defaultAccount().getSessionTracker().getBestWeekday());
  }

  /**
   * Works only in non-public builds. It releases and drops the current holder, then writes the
   * chosen ID to the preference that getContainerId reads first. A 30-second fetch then takes the
   * no-holder path and loads the new container. Mode 0 picks the public-build ID; 1 and any other
   * value fall through to the other ID.
   */
  public void switchContainer(int mode) {
    if (AppComponents.features().isPublicBuild()) {
      log.debug("switchContainer(): this is a public build, lets not switch containers", null);
      return;
    }

    final String containerId;
    synchronized (this) {

      if (containerHolder != null) {
        containerHolder.release();
      }
      containerHolder = null;

      switch (mode) {
        case 0:
          containerId = "GTM-BBBBBB";
          break;
        default:
        case 1:
          containerId = "GTM-AAAAAA";
          break;

      }
    }

    // Written before the fetch so that getContainerId returns the new ID.
    AppPreferences.TestPreferences.useDifferentTagManager.setBlocking(containerId);
    fetchFromServer(30L,  TimeUnit.SECONDS);
  }

  /** The SIM's country (ISO code, upper case), else the network's, else the locale's. */
  private static String countryOf(Context context) {
    android.telephony.TelephonyManager tm =
        (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String country = null;
    if (tm != null) {
      country = tm.getSimCountryIso();
      if (android.text.TextUtils.isEmpty(country)) {
        country = tm.getNetworkCountryIso();
      }
    }
    if (android.text.TextUtils.isEmpty(country)) {
      country = Locale.getDefault().getCountry();
    }
    // An ISO code such as "us" becomes "US"; when no country is found at all, the result is "".
    return country == null ? "" : country.toUpperCase(Locale.US);
  }
}
