package com.evernote.android.arch.appstart;

import android.app.ActivityManager;

import gn.b_2;
import ho.a_2;

public final class ActivityManagerProvider implements b_2 {
    private final a_2<ActivityManager> activityManagerProvider;

    public ActivityManagerProvider(a_2<ActivityManager> activityManager2) {
        this.activityManagerProvider = activityManager2;
    }

    /**
     * Each call builds a new ProcessResolver around the ActivityManager the wrapped provider
     * currently returns.
     */
    @Override
    public Object get() {
        return new ProcessResolver(this.activityManagerProvider.get());
    }
}
