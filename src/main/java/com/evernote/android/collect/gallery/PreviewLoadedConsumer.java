/*
 * On each loaded bitmap, calls CollectGalleryFragment.onModeChanged with the stored fragment and
 * position; the bitmap value itself is not read.
 */
package com.evernote.android.collect.gallery;

import android.graphics.Bitmap;

import io.reactivex.functions.Consumer;

class PreviewLoadedConsumer implements Consumer<Bitmap> {

    final CollectGalleryFragment fragment;
    final int position;

    PreviewLoadedConsumer(CollectGalleryFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void accept(Bitmap bitmap) throws Exception {
        CollectGalleryFragment.onModeChanged(fragment, position);
    }
}
