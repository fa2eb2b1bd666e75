/*
 * Decides, from a cached preference, whether write events are enabled, and forwards event calls to
 * the static Tracker. observeWriteEventsEnabled returns the cached answer until a stored
 * next-check time passes. It then recomputes the answer, from the account's session or, without a
 * valid account, from a preference on the service's utility endpoint. Both the answer and a new
 * randomized next-check time, derived from the injected Random and Clock, are stored.
 */
package com.evernote.client.tracker;

import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import edam.AccountInfo2;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences;
import com.evernote.client.ThriftClients;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.ui.helper.BootstrapManager;

import io.reactivex.internal.operators.single.SingleFromCallable;

import net.HttpClientFactory;
import net.UserAgentInterceptor;

import org.json.JSONObject;

import app.platform.time.Clock;


import utility.KeysRequest;
import utility.UtilityClient;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class DefaultAnalyticsTracker implements AnalyticsTracker {

  private final Random random;
  private final Clock clock;

  public DefaultAnalyticsTracker(Random random, Clock clock) {
    this.random = random;
    this.clock = clock;
  }

  @Override
  public Single<Boolean> observeWriteEventsEnabled(@NonNull final BaseAccount account) {
    Callable<Boolean> callable = new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        // A recheck happens only once the stored next-check time is in the past; until then the
        // cached flag is returned with no network work.
        boolean shouldRecheck = AppPreferences.writeEventsToGaCheckedTimestamp.get() < clock.now();
        boolean isEnabled;
        if (!shouldRecheck) {
          isEnabled = AppPreferences.writeEventsToGaEnabled.get();
        } else {
          // The next check is scheduled at a random point within the coming day
          long checkTimeMs = (long) (random.nextInt(10_000) / 10_000.0 * TimeUnit.DAYS.toMillis(1));
          // The offset is nextInt(10_000) / 10_000 of a day; for example, 5000 gives 0.5 ×
          // 86,400,000 = 43,200,000 ms, so the next check falls twelve hours from now. The time is
          // stored before the lookup, so a lookup that throws still defers the next attempt.
          AppPreferences.writeEventsToGaCheckedTimestamp.set(clock.now() + checkTimeMs);
          if (account.isValid()) {
            isEnabled = EvernoteService.getSessionForAccount(account).isWriteEventsToGoogleAnalyticsEnabled();
          } else {
            // Blocks until the bootstrap profile emits; firstOrError fails with an error if the
            // stream completes without a value.
            AccountInfo2 profile = BootstrapManager.getInstance().getProfileChanges().firstOrError().blockingGet();
            String endpoint = new StringBuilder()
                .append("https://")
                .append(profile.getSettings().getServiceHost())
                .append("/utility")
                .toString();
            int flags = HttpClientFactory.FLAG_NONE;
            UtilityClient utilityStore = ThriftClients.utility(endpoint, UserAgentInterceptor.getUserAgent());
            KeysRequest kr = new KeysRequest();
            kr.addToKeys("en.clients.writeEventsToGoogleAnalytics");
            String json = utilityStore.getPreferences(null, kr);
            JSONObject jo = new JSONObject(json);
            // When the returned JSON lacks the key, the flag defaults to true.
            isEnabled = jo.optBoolean("en.clients.writeEventsToGoogleAnalytics", true);
          }
          AppPreferences.writeEventsToGaEnabled.set(isEnabled);
        }
        return isEnabled;
      }
    };
    // The callable runs lazily, on the io scheduler, once per subscription, because it may block
    // on network calls.
    return RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable))
        .subscribeOn(Schedulers.io());
  }

  @Override
  public void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label) {
    // The event value is always 0.
    Tracker.trackEventWithValue(category, action, label, 0);
  }

  @Override
  public void trackDataWarehouseEvent(
      @NonNull String category,
      @NonNull String action,
      @NonNull String label) {
    Tracker.trackDataWarehouseEvent(category, action, label);
  }
}
