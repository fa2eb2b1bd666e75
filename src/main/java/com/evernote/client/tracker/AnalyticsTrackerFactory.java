package com.evernote.client.tracker;

import app.platform.time.Clock;

import java.util.Random;

/**
 * Builds a new DefaultAnalyticsTracker on every get(), so each one has the current Random and
 * Clock from the providers.
 */
public final class AnalyticsTrackerFactory implements gn.b_2 {

  @Override
  public Object get() {
    return new DefaultAnalyticsTracker(randomProvider.get(), clockProvider.get());
  }

  private final ho.a_2<Random> randomProvider;

  private final ho.a_2<Clock> clockProvider;

  public AnalyticsTrackerFactory(ho.a_2<Random> randomProvider,
      ho.a_2<Clock> clockProvider) {
    this.randomProvider = randomProvider;
    this.clockProvider = clockProvider;
  }
}
