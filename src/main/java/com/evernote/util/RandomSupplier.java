package com.evernote.util;

import dagger.internal.Factory;

import java.util.Random;

/**
 * Singleton factory that returns a new Random on every get call.
 */
public final class RandomSupplier implements Factory {
    private static final RandomSupplier INSTANCE = new RandomSupplier();

    /**
     * Gets an instance of this supplier singleton.
     *
     * @return The supplier singleton instance.
     */
    public static RandomSupplier getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return new Random();
    }
}
