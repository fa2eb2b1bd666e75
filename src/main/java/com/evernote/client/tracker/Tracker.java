/*
 * Public helpers either forward to the private send, which turns loose extra arguments plus the
 * shared custom dimensions into one analytics event, or build screen and e-commerce events
 * directly. Every event then goes to dispatch, which holds the buffer list's lock while the
 * recycle-buffer filter decides whether the log consumer receives it. Custom dimensions are shared
 * static state with their own lock; once set, they ride on every later event built by send until
 * they are cleared with null. The category helpers derive "upgrade_" plus the lowercase service
 * level. They fall back to the current default account, and then to "basic".
 */
package com.evernote.client.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import analytics.AnalyticsClient;

import app.tracking.TrackingParamKey;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

import ecommerce.ProductInfo;
import ecommerce.PurchaseInfo;

import logging.Logger2;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * The app's analytics entry point. Every call becomes a TrackerEvent that goes through the
 * recycle buffer (the 64 latest events) and, while console logging is on, to the log. The
 * account-level helpers give the upsell category of an account ("upgrade_basic", "upgrade_plus"...).
 */
public final class Tracker {

  /**
   * This logger is used for dispatch failures, the missing-account debug line and the optional
   * extras line in send.
   */
  static final Logger2 logger = Logger2.forClass(Tracker.class);

  /**
   * send reads this without a lock; volatile makes a value set on one thread visible to the next
   * send on any other.
   */
  static volatile boolean consoleLogging;

  /**
   * This starts true; within this class only isBufferEnabled reads it.
   */
  static volatile boolean bufferEnabled = true;

  /** Activities now started; the session ends when it is 0 and the timeout task fires. */
  static int activityCount;

  /** Time of the last activity start, 0 outside a session. */
  static long lastActivityTime;

  static SessionTimeoutTask sessionTimeoutTask;

  /** The analytics client; none is set up here, so the activity callbacks skip it. */
  private static AnalyticsClient client;

  /**
   * This is a raw list shared with bufferFilter below. dispatch also uses it as its lock object,
   * so filter calls never overlap.
   */
  private static final LinkedList buffer = new LinkedList();

  /**
   * The filter is built on the same list instance as buffer, so they must not be separated.
   */
  private static final RecycleBufferFilter bufferFilter = new RecycleBufferFilter(buffer);

  /**
   * This consumer only sees events that bufferFilter accepted.
   */
  private static final LogDispatchConsumer logConsumer = new LogDispatchConsumer();

  /** Custom dimensions sent with every event (set with setCustomDimension). */
  private static final Map<TrackingParamKey, String> customDimensions =
      new EnumMap<TrackingParamKey, String>(TrackingParamKey.class);

  /**
   * The constructor is private because every member is static; the class is never instantiated.
   */
  private Tracker() {
  }

  /** Signals that the service turned off analytics write events. */
  public static class DisabledException extends Exception {
    public DisabledException() {
      super("analytics write events are disabled");
    }
  }

  // ---------------------------------------------------------------- state

  public static void setConsoleLogging(boolean enabled) {
    consoleLogging = enabled;
  }

  public static boolean isBufferEnabled() {
    return bufferEnabled;
  }

  public static AnalyticsClient getClient() {
    return client;
  }

  /**
   * Being static synchronized, this locks Tracker.class. Either a started activity or a non-zero
   * last start time counts as being in a session.
   */
  public static synchronized boolean isInSession() {
    return activityCount > 0 || lastActivityTime != 0;
  }

  /** Sets (or, with null, removes) a dimension sent with every later event. */
  public static void setCustomDimension(TrackingParamKey key, String value) {
    // send copies this map under the same lock, so an event gets either the old or the new value
    // and the EnumMap is never changed mid-copy.
    synchronized (customDimensions) {
      // Null removes the key, so later events carry no entry for it instead of a null value.
      if (value == null) {
        customDimensions.remove(key);
      } else {
        customDimensions.put(key, value);
      }
    }
  }

  // ---------------------------------------------------------------- categories

  /** "basic", "plus", "premium"... for the account (the current one if null). */
  public static String getUserLevel(AppAccountInfo info) {
    // With null, the current default account is looked up on every call, so the result follows
    // account switches.
    AppAccountInfo accountInfo = info != null ? info : currentInfo();
    Object level = accountInfo != null ? accountInfo.getServiceLevel() : null;
    // For example, a service level whose toString is "PREMIUM" gives "premium"; Locale.US keeps
    // the lowercasing the same on every device locale. No account or no level gives "basic".
    return level == null ? "basic" : level.toString().toLowerCase(Locale.US);
  }

  public static String getUpsellCategory(AppAccountInfo info) {
    // For example, a plus account gives "upgrade_plus", and no account gives "upgrade_basic".
    return "upgrade_" + getUserLevel(info);
  }

  /**
   * This and the other no-argument aliases below all give the current account's upsell category.
   */
  public static String getUpsellCategory() {
    return getUpsellCategory(null);
  }

  public static String getDefaultCategory() {
    return getUpsellCategory(null);
  }

  public static String getCategory() {
    return getUpsellCategory(null);
  }

  public static String getCategory(AppAccountInfo info) {
    return getUpsellCategory(info);
  }

  public static String getAccountCategory(AppAccountInfo info) {
    return getUpsellCategory(info);
  }

  /**
   * Despite its name, this returns the category string, not a Tracker.
   */
  public static String getInstance() {
    return getUpsellCategory(null);
  }

  public static String getInstance(AppAccountInfo info) {
    return getUpsellCategory(info);
  }

  public static String currentSource() {
    return getUpsellCategory(null);
  }

  public static String sourceFor(AppAccountInfo info) {
    return getUpsellCategory(info);
  }

  private static AppAccountInfo currentInfo() {
    try {
      // Any RuntimeException from the lookup is caught below.
      BaseAccount account = AppComponents.defaultAccount();
      // An account that is missing or not valid counts as no account, which leads to "basic".
      return account != null && account.isValid() ? account.info() : null;
    } catch (RuntimeException e) {
      // No account manager yet (early start-up): treated as no account.
      logger.debug("no account for tracking category", e);
      // Returning null makes getUserLevel fall back to "basic", so tracking works before any
      // account exists.
      return null;
    }
  }

  // ---------------------------------------------------------------- events

  public static void trackEvent(String category, String action, String label) {
    // With no extra arguments, the event has value 0, and its dimensions are only the custom ones.
    send(category, action, label);
  }

  /**
   * The long is boxed to a Long, which send treats as the event value.
   */
  public static void trackEvent(String category, String action, String label, long value) {
    send(category, action, label, value);
  }

  /**
   * The runtime type of extra decides its role in send: a number becomes the value, a Boolean the
   * data-warehouse flag, a map gives dimensions or extras, and anything else is parsed as
   * key=value text.
   */
  public static void trackEvent(String category, String action, String label, Object extra) {
    send(category, action, label, extra);
  }

  /**
   * The arguments are read in order, so a later number or Boolean overrides an earlier one of the
   * same kind.
   */
  public static void trackEvent(String category, String action, String label, Object first,
      Object second) {
    send(category, action, label, first, second);
  }

  public static void trackEvent(String category, String action, String label, Object first,
      Object second, Object third) {
    send(category, action, label, first, second, third);
  }

  public static void trackEventWithValue(String category, String action, String label,
      long value) {
    send(category, action, label, value);
  }

  public static void trackEventWithValue(String category, String action, String label,
      Object extra) {
    // Like every Object alias, this does not force a value: a Boolean here marks a data-warehouse
    // event and a string only adds extras.
    send(category, action, label, extra);
  }

  public static void trackEventValue(String category, String action, String label, long value) {
    send(category, action, label, value);
  }

  public static void trackWithValue(String category, String action, String label, long value) {
    send(category, action, label, value);
  }

  public static void logEvent(String category, String action, String label, long value) {
    send(category, action, label, value);
  }

  public static void logEvent(String category, String action, String label, Object extra) {
    send(category, action, label, extra);
  }

  public static void sendEvent(String category, String action, String label, long value) {
    send(category, action, label, value);
  }

  public static void sendEvent(String category, String action, String label, Object extra) {
    send(category, action, label, extra);
  }

  /**
   * This goes through send as an ordinary event, unlike trackPageView, which builds a
   * ScreenViewEvent.
   */
  public static void sendScreen(String category, String action, String label, Object extra) {
    send(category, action, label, extra);
  }

  public static void recordEvent(String category, String action, String label, Object extra) {
    send(category, action, label, extra);
  }

  public static void track(String category, String action, String label) {
    send(category, action, label);
  }

  public static void track(String category, String action, String label, Object extra) {
    send(category, action, label, extra);
  }

  public static void track(String category, String action, String label, Object params,
      Object extras) {
    send(category, action, label, params, extras);
  }

  public static void trackSimple(String category, String action, String label, Object extra) {
    send(category, action, label, extra);
  }

  public static void trackSimpleEvent(String category, String action, String label) {
    send(category, action, label);
  }

  public static void trackAction(String category, String action, String label) {
    send(category, action, label);
  }

  public static void trackAction(String category, String action, String label, Object extra) {
    send(category, action, label, extra);
  }

  public static void trackSplitTest(String category, String action, String label) {
    // No split-test dimension is added here; only trackCampaign sets SPLIT_TESTING_GROUP.
    send(category, action, label);
  }

  public static void trackMajorEvent(String category, String action, String label) {
    send(category, action, label);
  }

  public static void trackEventSkippingAccount(String category, String action, String label) {
    // This takes the same path as trackEvent, so custom dimensions set earlier are still copied
    // in.
    send(category, action, label);
  }

  public static void trackAccountEvent(String category, String action, String label) {
    send(category, action, label);
  }

  public static void trackUpsell(String category, String action, String label) {
    send(category, action, label);
  }

  public static void trackUpsell(String category, String action, String label, Object extra) {
    send(category, action, label, extra);
  }

  public static void logUpsell(String category, String action, String label) {
    send(category, action, label);
  }

  public static void logUpsellEvent(String category, String action, String label,
      Object extra) {
    send(category, action, label, extra);
  }

  public static void trackEventNoValue(String category, String action, String label,
      Object extra) {
    send(category, action, label, extra);
  }

  public static void trackEventWithData(String category, String action, String label,
      Object extra) {
    send(category, action, label, extra);
  }

  public static void trackEventWithExtra(String category, String action, String label,
      Object extra) {
    send(category, action, label, extra);
  }

  public static void trackEventWithExtras(String category, String action, String label,
      Object extras) {
    // If extras is a Map, its TrackingParamKey entries become dimensions and the rest become
    // extras.
    send(category, action, label, extras);
  }

  public static void trackEventWithExtras(String category, String action, String label,
      Object params, Object extras) {
    send(category, action, label, params, extras);
  }

  public static void trackEventWithParams(String category, String action, String label,
      Object params) {
    send(category, action, label, params);
  }

  public static void trackEventWithParams(String category, String action, String label,
      Object params, Object extras) {
    send(category, action, label, params, extras);
  }

  public static void trackWithParams(String category, String action, String label,
      Object params) {
    send(category, action, label, params);
  }

  public static void trackKeyedEvent(String category, String action, String label,
      Object params) {
    send(category, action, label, params);
  }

  public static void trackEventWithMap(String category, String action, String label,
      Object params, Object extras) {
    send(category, action, label, params, extras);
  }

  public static void trackEventWithProperties(String category, String action, String label,
      Object params, Object properties) {
    send(category, action, label, params, properties);
  }

  public static void trackEventWithDimensions(String category, String action, String label,
      Object params, Object dimensions) {
    send(category, action, label, params, dimensions);
  }

  public static void logEventWithParams(String category, String action, String label,
      Object params) {
    send(category, action, label, params);
  }

  public static void logEventWithExtras(String category, String action, String label,
      Object params, Object extras) {
    send(category, action, label, params, extras);
  }

  /** Sends the event only the first time for these preferences; later calls do nothing. */
  public static void trackEventWithPreferences(SharedPreferences preferences, String category,
      String action, String label) {
    // For example, ("upsell", "shown", "x") gives "tracked_once_upsell_shown_x"; a null part
    // appears as "null" in the key.
    String key = "tracked_once_" + category + "_" + action + "_" + label;
    // A missing key reads as false, so the first call always sends.
    if (preferences.getBoolean(key, false)) {
      return;
    }
    // The flag is written with apply, which returns before the write finishes, and before send;
    // since dispatch swallows failures, the event counts as sent even if dispatch fails.
    preferences.edit().putBoolean(key, true).apply();
    send(category, action, label);
  }

  public static void trackDataWarehouseEvent(String category, String action, String label) {
    // Boolean.TRUE makes send add DATA_WAREHOUSE_EVENT "1"; the value stays 0.
    send(category, action, label, Boolean.TRUE);
  }

  public static void trackCampaign(String campaign, String audience, String label) {
    // The audience stays a custom dimension for all later events, not just this one; a null
    // audience removes it.
    setCustomDimension(TrackingParamKey.SPLIT_TESTING_GROUP, audience);
    send(campaign, audience, label);
  }

  public static void trackClip(String clipType, Object urlHash) {
    // If urlHash is a Number, it becomes the event value; a string without '=' is stored as the
    // extra named "extra".
    send("new_note", "new_webclip", clipType, urlHash);
  }

  public static void trackDeepLink(String uri) {
    send("internal_android", "deep_link", uri);
  }

  public static void trackInstallReferrer(Context context, boolean firstInstall, String referrer) {
    // A null referrer removes the dimension, yet the label below becomes the text "null".
    setCustomDimension(TrackingParamKey.INSTALL_REFERRAL, referrer);
    send("internal_android", firstInstall ? "install_referrer" : "referrer", String.valueOf(referrer));
  }

  /** Sends the note and notebook counts as a data-warehouse event after they changed. */
  public static void updateStats() {
    // The only argument is the data-warehouse flag, so the event carries fixed strings, value 0
    // and the custom dimensions.
    send("internal_android_stats", "stats_updated", "notes_notebooks", Boolean.TRUE);
  }

  // ---------------------------------------------------------------- screens

  public static void trackPageView(String screenName) {
    // This skips send, so neither argument parsing nor the custom-dimension copy applies to screen
    // views.
    dispatch(TrackerEvent.ScreenViewEvent.obtain(screenName, false));
  }

  public static void trackPage(String screenName) {
    trackPageView(screenName);
  }

  public static void trackScreen(String screenName) {
    trackPageView(screenName);
  }

  // ---------------------------------------------------------------- e-commerce

  public static void trackTransaction(String transactionId, String affiliation, double revenue,
      double tax, double shipping, String currency) {
    // E-commerce events also go straight to dispatch without custom dimensions.
    dispatch(new TrackerEvent.ECommerceEvent(
        new PurchaseInfo(transactionId, affiliation, revenue, tax, shipping, currency)));
  }

  public static void trackItem(String transactionId, String name, String sku, String category,
      double price, long quantity, String currency) {
    dispatch(new TrackerEvent.ECommerceEvent(
        new ProductInfo(transactionId, name, sku, category, price, quantity, currency)));
  }

  // ---------------------------------------------------------------- pipeline

  /**
   * Builds one event from the extra arguments: a number is the event value, a Boolean marks a
   * data-warehouse event, a map gives dimensions (TrackingParamKey keys) or extras (other keys),
   * and a string of "key=value,key=value" pairs gives extras.
   */
  private static void send(String category, String action, String label, Object... args) {
    // The value stays 0 unless some argument is a Number.
    long value = 0;
    boolean dataWarehouse = false;
    Map<TrackingParamKey, String> dimensions = new EnumMap<TrackingParamKey, String>(
        TrackingParamKey.class);
    Map<String, String> extras = new HashMap<String, String>();
    // This takes a snapshot of the shared dimensions; map arguments below can then override a key
    // for this event only.
    synchronized (customDimensions) {
      dimensions.putAll(customDimensions);
    }
    for (Object arg : args) {
      // Null arguments are skipped, so passing null is the same as passing nothing.
      if (arg == null) {
        continue;
      }
      if (arg instanceof Number) {
        // The last Number wins, and fractions are truncated: 2.9 becomes 2.
        value = ((Number) arg).longValue();
      } else if (arg instanceof Boolean) {
        // The last Boolean wins, so a later false cancels an earlier true.
        dataWarehouse = (Boolean) arg;
      } else if (arg instanceof Map) {
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
          if (entry.getKey() instanceof TrackingParamKey) {
            // TrackingParamKey entries replace custom dimensions with the same key for this event.
            dimensions.put((TrackingParamKey) entry.getKey(), String.valueOf(entry.getValue()));
          } else {
            // Both key and value go through String.valueOf, so a null value becomes "null".
            extras.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
          }
        }
      } else {
        // For example, "a=1, b = 2" gives extras {a=1, b=2} after trimming both sides.
        for (String pair : arg.toString().split(",")) {
          int eq = pair.indexOf('=');
          // eq > 0 requires a non-empty key. "=x" has eq 0, so it falls to the next branch and is
          // stored whole as "extra".
          if (eq > 0) {
            extras.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
          } else if (!pair.trim().isEmpty()) {
            // Each pair without a key is stored under the same "extra" key, so only the last one
            // is kept.
            extras.put("extra", pair.trim());
          }
        }
      }
    }
    // This runs after the loop, so it overrides any DATA_WAREHOUSE_EVENT value that a map
    // supplied.
    if (dataWarehouse) {
      dimensions.put(TrackingParamKey.DATA_WAREHOUSE_EVENT, "1");
    }
    // Extras reach only this log line; the event built below gets the value and the dimensions.
    if (consoleLogging && !extras.isEmpty()) {
      logger.info("event extras " + category + "/" + action + ": " + extras, null);
    }
    // Null texts become empty strings, so the event never holds a null category, action or label.
    dispatch(TrackerEvent.GoogleAnalyticsEvent.obtain(
        category == null ? "" : category,
        action == null ? "" : action,
        label == null ? "" : label,
        value,
        dimensions,
        null,
        false));
  }

  private static void dispatch(TrackerEvent event) {
    try {
      // The lock makes the filter's check and the consumer call one step with respect to other
      // threads using the shared list.
      synchronized (buffer) {
        // Only events the filter accepts reach the log consumer.
        if (bufferFilter.test(event)) {
          logConsumer.accept(event);
        }
      }
    } catch (Exception e) {
      // Any Exception is logged here rather than thrown, so a tracking failure never reaches the
      // caller.
      logger.error("tracking failed", e);
    }
  }
}
