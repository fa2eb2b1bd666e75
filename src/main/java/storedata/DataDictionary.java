package storedata;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Named values of the ink store's manifest, in insertion order.
 */
public class DataDictionary extends DataObject {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The value under key, or def when there is none. */
    public Object get(String key, Object def) {
        Object value = values.get(key);
        return value != null ? value : def;
    }

    public void put(String key, Object value) {
        checkWritable();
        values.put(key, value);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }
}
