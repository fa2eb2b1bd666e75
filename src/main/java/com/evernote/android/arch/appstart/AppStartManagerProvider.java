/*
 * Dagger factory that builds a new VersionCodeTracker on each get call. It queries the Context and
 * ProcessType providers once per call and passes their current values in.
 */
package com.evernote.android.arch.appstart;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppStartManagerProvider implements Factory<VersionCodeTracker> {
    private final Provider<ProcessType> appStartDepsProvider;
    private final Provider<Context> contextProvider;

    public AppStartManagerProvider(Provider<Context> context, Provider<ProcessType> appStartDeps) {
        this.contextProvider = context;
        this.appStartDepsProvider = appStartDeps;
    }

    @Override
    public VersionCodeTracker get() {
        return new VersionCodeTracker(this.contextProvider.get(), this.appStartDepsProvider.get());
    }
}
