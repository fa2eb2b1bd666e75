/*
 * Contract for an analytics tracker: an asynchronous check of whether write events are enabled for
 * an account, plus fire-and-forget methods for regular and data-warehouse events.
 */
package com.evernote.client.tracker;

import io.reactivex.Single;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;


public interface AnalyticsTracker {

  Single<Boolean> observeWriteEventsEnabled(@NonNull BaseAccount account);

  void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label);

  void trackDataWarehouseEvent(
      @NonNull String category,
      @NonNull String action,
      @NonNull String metadata);
}
