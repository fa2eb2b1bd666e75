/*
 * Walks a StickerCache's entries by index in the sparse array's ascending key order, reading the
 * live array rather than a snapshot; remove is not supported.
 */
package com.evernote.ui;

import java.util.Iterator;

class StickerCacheIterator implements Iterator {
    final SmartNotebookSettingsActivity.StickerCache stickerCache;
    private int position;

    StickerCacheIterator(SmartNotebookSettingsActivity.StickerCache stickerCache) {
        this.stickerCache = stickerCache;
    }

    @Override
    public boolean hasNext() {
        return position < stickerCache.tagInfos.size();
    }

    @Override
    public Object next() {
        int key = stickerCache.tagInfos.keyAt(position);
        position++;
        return stickerCache.tagInfos.get(key);
    }

    @Override
    public void remove() {
        throw new IllegalStateException("not supported");
    }
}
