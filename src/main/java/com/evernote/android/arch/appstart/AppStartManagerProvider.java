package com.evernote.android.arch.appstart;

import android.content.Context;

import gn.b_2;
import ho.a_2;

public final class AppStartManagerProvider implements b_2 {
    private final a_2<ProcessType> appStartDepsProvider;
    private final a_2<Context> contextProvider;

    public AppStartManagerProvider(a_2<Context> context, a_2<ProcessType> appStartDeps) {
        this.contextProvider = context;
        this.appStartDepsProvider = appStartDeps;
    }

    @Override
    public Object get() {
        // Each call builds a new VersionCodeTracker from the current context and process type.
        return new VersionCodeTracker(this.contextProvider.get(), this.appStartDepsProvider.get());
    }
}
