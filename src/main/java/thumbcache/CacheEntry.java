/*
 * Value BitmapLruCache stores per key: the bitmap and a hit count that get increments.
 */
package thumbcache;

import android.graphics.Bitmap;

public class CacheEntry {
    Bitmap bitmap;
    int size = 0;
}
