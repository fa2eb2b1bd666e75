package com.evernote.client.tracker;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;

import tn.a0_2;

/**
 * Records analytics events and reports whether write events may be sent for an account.
 */
public interface AnalyticsTracker {

  /**
   * Emits a single Boolean; implementations may do network work to decide it.
   */
  a0_2<Boolean> observeWriteEventsEnabled(@NonNull BaseAccount account);

  void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label);

  void trackDataWarehouseEvent(
      @NonNull String category,
      @NonNull String action,
      @NonNull String metadata);
}
