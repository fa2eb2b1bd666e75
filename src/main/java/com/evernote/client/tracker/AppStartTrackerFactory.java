/*
 * Dagger factory that builds a ClipperTrackingProcessor from the ProcessType supplied by its
 * provider, creating a fresh instance on every get() call.
 */
package com.evernote.client.tracker;

import dagger.internal.Factory;
import javax.inject.Provider;

import com.evernote.android.arch.appstart.ProcessType;

public final class AppStartTrackerFactory implements Factory {

  @Override
  public Object get() {
    return new ClipperTrackingProcessor(appStartProvider.get());
  }

  private final Provider<ProcessType> appStartProvider;

  public AppStartTrackerFactory(
      Provider<ProcessType> appStartProvider) {
    this.appStartProvider = appStartProvider;
  }
}
