// Stand-in for the vendor's thumbnail key-value store (a native map database): keys and values are
// byte arrays, bitmaps are stored encoded.
package store;

import android.graphics.Bitmap;

public interface DataStore {

    void put(byte[] key, byte[] value);

    byte[] get(byte[] key);

    void putBitmap(byte[] key, Bitmap bitmap);

    /** The stored bitmap, or null when the key is absent or its data cannot be decoded. */
    Bitmap getBitmap(byte[] key);

    /** True when a value was stored under key. */
    boolean delete(byte[] key);

    StoreStats getStats();

    /** Reorganises the store; true when anything was rewritten. */
    boolean compact(int mode, float factor);

    void close();
}
