package storedata;

/**
 * A container node of the ink store's manifest: a DataDictionary or a DataArray. Leaves are plain
 * values (String, Long, Double, Boolean).
 */
public abstract class DataObject {
    boolean readOnly;

    void checkWritable() {
        if (readOnly) {
            throw new UnsupportedOperationException("read-only " + getClass().getSimpleName());
        }
    }
}
