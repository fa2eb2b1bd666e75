/*
 * Dagger factory kept as one instance that returns a new ActivityTrace on each get call.
 */
package com.evernote;

public final class DataFactory implements dagger.internal.Factory {
    private static final DataFactory INSTANCE = new DataFactory();

    public static DataFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return new ActivityTrace();
    }
}
