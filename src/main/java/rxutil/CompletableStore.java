package rxutil;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Completable;

/**
 * Completables kept under a key while they run, so a screen that is created again (or started
 * again) joins the running work instead of starting it a second time.
 */
public final class CompletableStore {

    private static final Map<String, Completable> store = new HashMap<>();

    private CompletableStore() {
    }

    @Nullable
    public static synchronized Completable get(String key) {
        return store.get(key);
    }

    static synchronized void put(String key, Completable completable) {
        store.put(key, completable);
    }

    static synchronized void remove(String key, Completable completable) {
        if (store.get(key) == completable) {
            store.remove(key);
        }
    }
}
