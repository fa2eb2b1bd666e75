/*
 * Event objects carried through the tracker stream; each can log itself and can be recycled.
 * ScreenViewEvent and GoogleAnalyticsEvent come from synchronized pools that keep up to 64
 * instances: obtain takes a pooled instance or allocates one and overwrites its fields, and
 * recycle hands it back. ExceptionEvent and ECommerceEvent are plain objects whose recycle does
 * nothing. The pools have the same size as the 64-entry buffer in RecycleBufferFilter, which
 * recycles the events it evicts.
 */
package com.evernote.client.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import com.evernote.util.AppComponents;

import ecommerce.ProductInfo;
import ecommerce.PurchaseInfo;

import logging.Logger2;

import app.tracking.TrackingParamKey;

import java.util.Map;

interface TrackerEvent {

  /**
   * Shared logger that the pooled events use to report recycling failures.
   */
  Logger2 logger = Logger2.forClass(TrackerEvent.class);

  /**
   * Each implementation here writes a single info line describing the event.
   */
  void logToConsole(@NonNull Logger2 logger);

  /**
   * Returns the instance to its pool where there is one; afterwards the caller must not touch the
   * event, because obtain may hand it out again with new fields.
   */
  void recycle();

  final class ExceptionEvent implements TrackerEvent {

    private final String description;

    public ExceptionEvent(boolean fatal, String description) {
      this.description = description;
    }

    @Override
    public void logToConsole(@NonNull Logger2 logger) {
      logger.info(
          new StringBuilder()
              .append("logEventToConsole Exception - description = ")
              .append(description)
              .append(" - fatal = ")
              .append(true)
              .toString(),
          null);
    }

    @Override
    public void recycle() {
      //Do nothing. Object won't be pooled/reused
    }
  }

  final class ScreenViewEvent implements TrackerEvent {

    /**
     * Keeps at most 64 released instances; the pool drops any release beyond that.
     */
    private static final Pools.SynchronizedPool<ScreenViewEvent> pool
        = new Pools.SynchronizedPool<ScreenViewEvent>(64);

    private String screenName;
    private boolean dataWarehouse;

    /**
     * Reuses a pooled instance when one is available and otherwise allocates; both fields are
     * overwritten, so no state carries over from an earlier use.
     */
    public static ScreenViewEvent obtain(String screenName, boolean dataWarehouse) {
      ScreenViewEvent event = pool.acquire();
      if (event == null) {
        event = new ScreenViewEvent();
      }

      event.screenName = screenName;
      event.dataWarehouse = dataWarehouse;

      return event;
    }

    @Override
    public void logToConsole(@NonNull Logger2 logger) {
      logger.info(
          new StringBuilder()
              .append("logEventToConsole - screenName = ")
              .append(screenName)
              .append(" - dataWarehouse = ")
              .append(dataWarehouse)
              .toString(),
          null);
    }

    @Override
    public void recycle() {
      try {
        // The androidx pool throws IllegalStateException when an instance that is already in the
        // pool is released again.
        pool.release(this);
      } catch (IllegalStateException e) {
        // Debug and test builds rethrow so a double release surfaces; other builds only log it.
        if (AppComponents.features().isDebugMode() || AppComponents.features().isTestMode()) {
          throw e;
        }

        logger.error("Couldn't recycle object", e);
      }
    }
  }

  final class GoogleAnalyticsEvent implements TrackerEvent {

    private static final Pools.SynchronizedPool<GoogleAnalyticsEvent> pool
        = new Pools.SynchronizedPool<GoogleAnalyticsEvent>(64);

    private String category;
    private String action;
    private String label;
    private long value;
    private Map<TrackingParamKey, String> customDimensions;

    /**
     * Fills a pooled or new instance with the category, action, label, value and map reference,
     * reusing instances as ScreenViewEvent.obtain does.
     */
    public static GoogleAnalyticsEvent obtain(
        @NonNull String category,
        @NonNull String action,
        @NonNull String label,
        long value,
        @Nullable Map<TrackingParamKey, String> customDimensions,
        @Nullable String userUid,
        boolean isUserAuthenticated) {

      GoogleAnalyticsEvent event = pool.acquire();
      if (event == null) {
        event = new GoogleAnalyticsEvent();
      }

      event.category = category;
      event.action = action;
      event.label = label;
      event.value = value;
      // The map is held by reference, so the caller's later changes to it show up when the event
      // is logged.
      event.customDimensions = customDimensions;

      return event;
    }

    @Override
    public void logToConsole(@NonNull Logger2 logger) {
      String customDimensionsDescription = null;
      // A null or empty map leaves the description null, which StringBuilder appends as the text
      // null.
      if (customDimensions != null && !customDimensions.isEmpty()) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<TrackingParamKey, String> entry : customDimensions.entrySet()) {
          sb.append(entry.getKey().getReadableName())
              .append(" = ")
              .append(entry.getValue())
              .append("; ");
        }

        // Drops the trailing "; " after the last entry; for example, entries A = 1 and B = 2
        // produce "A = 1; B = 2".
        customDimensionsDescription = sb.substring(0, sb.length() - "; ".length());
      }

      logger.info(
          new StringBuilder()
              .append("logEventToConsole - category = ")
              .append(category)
              .append("; action = ")
              .append(action)
              .append("; label = ")
              .append(label)
              .append("; value = ")
              .append(value)
              .append("; customDimensions = ")
              .append(customDimensionsDescription)
              .toString(),
          null);
    }

    @Override
    public void recycle() {
      try {
        // Double releases are handled as in ScreenViewEvent.recycle.
        pool.release(this);
      } catch (IllegalStateException e) {
        if (AppComponents.features().isDebugMode() || AppComponents.features().isTestMode()) {
          throw e;
        }

        logger.error("Couldn't recycle object", e);
      }
    }
  }

  final class ECommerceEvent implements TrackerEvent {

    public ECommerceEvent(PurchaseInfo purchaseInfo) {
    }

    public ECommerceEvent(ProductInfo productInfo) {
    }

    @Override
    public void logToConsole(@NonNull Logger2 logger) {
      logger.info("logEventToConsole - ECommerceEvent", null);
    }

    @Override
    public void recycle() {
      //No-op
    }
  }

}
