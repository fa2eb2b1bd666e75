/*
 * Dagger factory singleton whose get() builds a new Moshi with no custom adapters on every call,
 * so no instance is shared.
 */
package app.json;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

public final class MoshiProvider implements Factory {
    private static final MoshiProvider INSTANCE = new MoshiProvider();

    public static MoshiProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return new Moshi.Builder().build();
    }
}
