/*
 * Keeps manifest values in insertion order and exposes them by index, by count and by iteration.
 */
package storedata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of values of the ink store's manifest.
 */
public class DataArray extends DataObject implements Iterable<Object> {
    private final List<Object> values = new ArrayList<>();

    public void add(Object value) {
        // Throws UnsupportedOperationException once DataParser has marked this array read-only.
        checkWritable();
        values.add(value);
    }

    public Object get(int index) {
        return values.get(index);
    }

    public int size() {
        return values.size();
    }

    @Override
    public Iterator<Object> iterator() {
        return values.iterator();
    }
}
