/*
 * Dagger factory that always supplies the shared WorkspaceFlags.INSTANCE, and create hands out one
 * shared factory instead of building a new one.
 */
package com.evernote.preferences;

public final class InstanceFactory implements dagger.internal.Factory {

    private static final InstanceFactory INSTANCE = new InstanceFactory();

    public static InstanceFactory create() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return WorkspaceFlags.INSTANCE;
    }
}
