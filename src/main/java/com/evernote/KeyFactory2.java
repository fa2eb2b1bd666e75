/*
 * Dagger factory kept as one instance that returns a new EmptyStringProvider on each get call.
 */
package com.evernote;

public final class KeyFactory2 implements dagger.internal.Factory {
    private static final KeyFactory2 INSTANCE = new KeyFactory2();

    public static KeyFactory2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return new EmptyStringProvider();
    }
}
