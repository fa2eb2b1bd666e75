/*
 * Supplies a new StorageUtil on every get() call, through the one shared factory instance that
 * getInstance returns.
 */
package com.evernote.storage;

import dagger.internal.Factory;

public final class StorageUtilProvider implements Factory {
    private static final StorageUtilProvider INSTANCE = new StorageUtilProvider();

    public static StorageUtilProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return new StorageUtil();
    }
}
