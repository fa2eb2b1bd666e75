package images;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import io.reactivex.Maybe;

/**
 * In-memory cache of decoded images by their URI (e.g. the business card being edited), so a
 * screen that is built again shows the image without reading the file again. Holds at most an
 * eighth of the heap, counted in bitmap bytes.
 */
public final class BitmapCache {

    private static final LruCache<Uri, Bitmap> CACHE =
            new LruCache<Uri, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(Uri key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private BitmapCache() {
    }

    /**
     * The cached image of the URI as a Maybe, or null when it is not cached.
     */
    public static Maybe<Bitmap> get(Uri uri) {
        if (uri == null) {
            return null;
        }
        Bitmap bitmap = CACHE.get(uri);
        return bitmap == null ? null : Maybe.just(bitmap);
    }

    public static void put(Uri uri, Bitmap bitmap) {
        if (uri != null && bitmap != null) {
            CACHE.put(uri, bitmap);
        }
    }

    public static void remove(Uri uri) {
        if (uri != null) {
            CACHE.remove(uri);
        }
    }
}
