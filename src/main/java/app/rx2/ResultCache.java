/*
 * Keeps Completables, Maybes and Observables in one static LRU cache that is shared process-wide
 * and keyed by arbitrary objects. Each getter looks up a key and returns the value only if it is
 * of the requested kind, otherwise null. Each putter stores the value and returns it for chaining.
 * evictAll and trimToFraction let package code drop given keys or shrink the cache.
 */
package app.rx2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * Holds Completables, Maybes and Observables by key in an LRU cache
 * for retrieval outside of their operation or scope.
 */
public final class ResultCache {

    /**
     * Holds at most 100 entries, because LruCache's default sizeOf counts each entry as 1. Past
     * that limit, the least recently used entry is evicted.
     */
    private static final LruCache<Object, Object> cache = new LruCache<Object, Object>(100);

    static void evictAll(@NonNull Set<Object> keys) {
        for (Object key : keys) {
            cache.remove(key);
        }
    }

    /**
     * The cast is unchecked, so the actual kind check is the instanceof test in each getter.
     */
    private static <T> T lookup(Object key) {
        try {
            return (T) cache.get(key);
        }
        catch (ClassCastException e) {
            return null;
        }
    }

    @Nullable
    public static <T extends Completable> T getDisposable(Object key) {
        Object val = lookup(key);
        // A key holding a Maybe or an Observable gives null here rather than throwing; the other
        // getters behave the same way.
        return val instanceof Completable ? (T) val : null;
    }

    @Nullable
    public static <T extends io.reactivex.Maybe<?>> T getMaybe(Object key) {
        Object val = lookup(key);
        return val instanceof io.reactivex.Maybe ? (T) val : null;
    }

    @Nullable
    public static <T extends Observable<?>> T getFlowable(Object key) {
        Object val = lookup(key);
        return val instanceof Observable ? (T) val : null;
    }

    @NonNull
    public static <T extends Completable> T putDisposable(Object key, @NonNull T disp) {
        // Keys share one namespace: a put under a key replaces whatever Completable, Maybe or
        // Observable was stored there.
        cache.put(key, disp);
        return disp;
    }

    @NonNull
    public static <T extends io.reactivex.Maybe<?>> T putMaybe(Object key, @NonNull T maybe) {
        cache.put(key, maybe);
        return maybe;
    }

    @NonNull
    public static <T extends Observable<?>> T putFlowable(Object key, @NonNull T obs) {
        cache.put(key, obs);
        return obs;
    }

    @Nullable
    public static <T extends io.reactivex.Maybe<?>> T removeMaybe(Object key) {
        Object val = null;
        try {
            // Removes the entry whatever its kind and returns it cast unchecked to T. The result
            // is null when the key was absent.
            val = cache.remove(key);
        }
        catch (ClassCastException e) {
            // Ignored
        }
        return (T) val;
    }

    static void trimToFraction(float fraction) {
        // A fraction of 0.25 with a maximum of 100 trims to 25 entries, evicting the least
        // recently used first. A fraction of 0 empties the cache.
        cache.trimToSize((int) (fraction * cache.maxSize()));
    }
}
