/*
 * Builds a new AllocationTracker on each get() from three injected providers: shared preferences,
 * the main-process tracker and a clock. The constructor only stores the providers, and get()
 * resolves them.
 */
package com.evernote.android.experiment;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;
import app.platform.time.Clock;
import app.tracking.MainProcessTracker;

public final class ExperimentFactory implements Factory {
    private final Provider<SharedPreferences> preferencesProvider;
    /**
     * Holds the MainProcessTracker, which is passed second to AllocationTracker.
     */
    private final Provider<MainProcessTracker> experimentConfigProvider;
    /**
     * Holds the Clock, which is passed third to AllocationTracker.
     */
    private final Provider<Clock> analyticsProvider;

    public ExperimentFactory(Provider<SharedPreferences> provider, Provider<MainProcessTracker> provider2, Provider<Clock> provider3) {
        this.preferencesProvider = provider;
        this.experimentConfigProvider = provider2;
        this.analyticsProvider = provider3;
    }

    @Override
    public Object get() {
        Provider<SharedPreferences> provider = this.preferencesProvider;
        Provider<MainProcessTracker> provider2 = this.experimentConfigProvider;
        Provider<Clock> provider3 = this.analyticsProvider;
        // Each call resolves all three providers in argument order and builds a fresh tracker, so
        // this factory keeps nothing between calls.
        return new AllocationTracker(provider.get(), provider2.get(), provider3.get());
    }
}
