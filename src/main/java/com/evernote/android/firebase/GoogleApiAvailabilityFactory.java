package com.evernote.android.firebase;

import dagger.internal.Factory;

/**
 * Stateless, so a single shared instance serves every caller.
 */
public final class GoogleApiAvailabilityFactory implements Factory {
    private static final GoogleApiAvailabilityFactory instance = new GoogleApiAvailabilityFactory();

    public static GoogleApiAvailabilityFactory getInstance() {
        return instance;
    }

    @Override
    public Object get() {
        // Delegates straight to GoogleApiAvailability.getInstance() on every call; no value is held by this factory.
        return com.google.android.gms.common.GoogleApiAvailability.getInstance();
    }
}
