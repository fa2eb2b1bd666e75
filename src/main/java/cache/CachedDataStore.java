package cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Data fetched from the service and kept in memory by key for the life of the process; wiped
 * together with the app's preferences (AppPreferences2).
 */
public final class CachedDataStore {

    private static final CachedDataStore INSTANCE = new CachedDataStore();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private CachedDataStore() {
    }

    public static CachedDataStore getInstance() {
        return INSTANCE;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /** Forgets everything. */
    public void clear() {
        values.clear();
    }
}
