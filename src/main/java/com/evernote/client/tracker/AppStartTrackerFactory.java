package com.evernote.client.tracker;

import com.evernote.android.arch.appstart.ProcessType;

/**
 * Builds a new ClipperTrackingProcessor on every get(), passing the current process type.
 */
public final class AppStartTrackerFactory implements gn.b_2 {

  @Override
  public Object get() {
    return new ClipperTrackingProcessor(appStartProvider.get());
  }

  private final ho.a_2<ProcessType> appStartProvider;

  public AppStartTrackerFactory(
      ho.a_2<ProcessType> appStartProvider) {
    this.appStartProvider = appStartProvider;
  }
}
