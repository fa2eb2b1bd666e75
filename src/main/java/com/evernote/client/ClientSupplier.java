/*
 * A singleton Dagger factory: INSTANCE is shared, but get() returns a new SyncEventDispatcher on
 * every call.
 */
package com.evernote.client;

import dagger.internal.Factory;

public final class ClientSupplier implements Factory {
    private static final ClientSupplier INSTANCE = new ClientSupplier();

    public static ClientSupplier getInstance() {
        return INSTANCE;
    }

    @Override // inject.Factory
    public Object get() {
        return new SyncEventDispatcher();
    }
}
