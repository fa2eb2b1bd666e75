/*
 * Holds soft references to mutable bitmaps given up by caches and the default loader. It lends one
 * to BitmapFactory decoding through options.inBitmap when it is large enough. Set access is
 * synchronized, and a lent bitmap is removed so it is handed out only once.
 */
package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BitmapReusePool {
    private final Set<SoftReference<Bitmap>> bitmaps = Collections.synchronizedSet(new HashSet());

    public void applyReusableBitmap(@NonNull BitmapFactory.Options options) {
        // Set in all cases, so every decoded bitmap is mutable and can be pooled later.
        options.inMutable = true;
        // Needs outWidth and outHeight from a bounds pass and a positive inSampleSize. Otherwise
        // no bitmap is lent.
        if (options.outWidth > 0 && options.outHeight > 0 && options.inSampleSize > 0) {
            Bitmap result = null;
            synchronized (this.bitmaps) {
                if (!this.bitmaps.isEmpty()) {
                    Iterator<SoftReference<Bitmap>> iterator = this.bitmaps.iterator();

                    while (iterator.hasNext()) {
                        Bitmap bitmap = iterator.next().get();
                        if (bitmap != null && bitmap.isMutable() && bitmap.getConfig() != null) {
                            // Example: 4000x3000 at inSampleSize 4 is 1000*750 = 750000 pixels. A
                            // candidate whose own config is ARGB_8888 then needs at least 3000000
                            // allocated bytes.
                            int newPixelCount = options.outWidth / options.inSampleSize * (options.outHeight / options.inSampleSize);
                            int bytesPerPixel = 1;
                            Bitmap.Config config = bitmap.getConfig();
                            if (config == null) {
                                config = Bitmap.Config.ARGB_8888;
                            }

                            switch (config) {
                                case ARGB_4444:
                                case RGB_565:
                                    bytesPerPixel = 2;
                                    break;
                                case ARGB_8888:
                                    bytesPerPixel = 4;
                            }

                            if (newPixelCount * bytesPerPixel <= bitmap.getAllocationByteCount()) {
                                iterator.remove();
                                result = bitmap;
                                break;
                            }
                        } else {
                            // Cleared references and immutable or config-less bitmaps are dropped
                            // while scanning.
                            iterator.remove();
                        }
                    }
                }
            }

            if (result != null) {
                options.inBitmap = result;
            }
        }
    }

    public void addReusable(@Nullable Bitmap bitmap) {
        // Immutable bitmaps can't be decoded into, so they are not pooled.
        if (bitmap != null && bitmap.isMutable()) {
            this.bitmaps.add(new SoftReference<>(bitmap));
        }
    }
}
