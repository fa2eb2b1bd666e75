/*
 * Dagger factory producing a new DefaultAnalyticsTracker per get() call, built from a Random and a
 * Clock taken from its providers; the tracker uses both to schedule its next enablement check.
 */
package com.evernote.client.tracker;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.platform.time.Clock;

import java.util.Random;

public final class AnalyticsTrackerFactory implements Factory {

  @Override
  public Object get() {
    return new DefaultAnalyticsTracker(randomProvider.get(), clockProvider.get());
  }

  private final Provider<Random> randomProvider;

  private final Provider<Clock> clockProvider;

  public AnalyticsTrackerFactory(Provider<Random> randomProvider,
      Provider<Clock> clockProvider) {
    this.randomProvider = randomProvider;
    this.clockProvider = clockProvider;
  }
}
