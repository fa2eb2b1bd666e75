/*
 * Wires a PlayServicesChecker from the Android context and Google Play Services'
 * GoogleApiAvailability. The context is resolved first and the availability helper second, in the
 * checker's argument order.
 */
package com.evernote.android.firebase;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates a new PlayServicesChecker per get() from a context and the GoogleApiAvailability provider.
 */
public final class FirebaseClientFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<GoogleApiAvailability> googleApiProvider;

    public FirebaseClientFactory(Provider<Context> provider, Provider<GoogleApiAvailability> provider2) {
        this.contextProvider = provider;
        this.googleApiProvider = provider2;
    }


    @Override
    public Object get() {
        Provider<Context> provider = this.contextProvider;
        Provider<GoogleApiAvailability> provider2 = this.googleApiProvider;
        // Both providers are resolved here, so an exception from either one surfaces in get()
        // rather than later inside the checker.
        return new PlayServicesChecker(provider.get(), provider2.get());
    }
}
