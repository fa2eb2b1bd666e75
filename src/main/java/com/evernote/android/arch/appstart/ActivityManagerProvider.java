/*
 * Dagger factory that returns a new ProcessResolver, built from the provider's ActivityManager, on
 * each get call, whatever the class name suggests.
 */
package com.evernote.android.arch.appstart;

import android.app.ActivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityManagerProvider implements Factory<ProcessResolver> {
    private final Provider<ActivityManager> activityManagerProvider;

    public ActivityManagerProvider(Provider<ActivityManager> activityManager2) {
        this.activityManagerProvider = activityManager2;
    }

    @Override
    public ProcessResolver get() {
        return new ProcessResolver(this.activityManagerProvider.get());
    }
}
