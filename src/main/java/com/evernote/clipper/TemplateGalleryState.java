package com.evernote.clipper;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;

/**
 * Shared state of the background clipper's javascript libraries. A new clipper starts by dropping
 * the cached library texts that the garbage collector has already reclaimed, so those libraries
 * are read again when the clipper loads them.
 */
final class TemplateGalleryState {

    private TemplateGalleryState() {
    }

    static void initialize() {
        synchronized (BackgroundWebClipper.scriptCache) {
            Iterator<Map.Entry<String, SoftReference<String>>> it = BackgroundWebClipper.scriptCache.entrySet().iterator();
            while (it.hasNext()) {
                SoftReference<String> ref = it.next().getValue();
                if (ref == null || ref.get() == null) {
                    it.remove();
                }
            }
        }
    }
}
