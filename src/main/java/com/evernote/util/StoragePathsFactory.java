/*
 * Dagger factory singleton whose get method returns a new StoragePaths on every call, so no two
 * results share state.
 */
package com.evernote.util;

import dagger.internal.Factory;

public final class StoragePathsFactory implements Factory {

    private static final StoragePathsFactory INSTANCE = new StoragePathsFactory();

    public static StoragePathsFactory getInstance() {
        return INSTANCE;
    }


    @Override
    public Object get() {
        return new StoragePaths();
    }
}
