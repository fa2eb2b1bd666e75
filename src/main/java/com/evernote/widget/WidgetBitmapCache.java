package com.evernote.widget;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The widgets' in-memory bitmap cache (thumbnails and avatars drawn into widget rows), keyed by
 * text and bounded by the bitmaps' byte size: 1/16 of the VM's heap. The application empties it
 * when the system asks for memory (Evernote.onTrimMemory -> evictAll()).
 */
public class WidgetBitmapCache extends LruCache<String, Bitmap> {

    private static WidgetBitmapCache sInstance;

    public static synchronized WidgetBitmapCache getInstance() {
        if (sInstance == null) {
            sInstance = new WidgetBitmapCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 16));
        }
        return sInstance;
    }

    private WidgetBitmapCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
