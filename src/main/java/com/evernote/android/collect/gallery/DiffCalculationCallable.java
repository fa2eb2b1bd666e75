/*
 * Computes a DiffUtil result between the images the gallery fragment holds now and the images in
 * an ImagesChange, and returns the change together with the result so both can be applied
 * together.
 */
package com.evernote.android.collect.gallery;

import androidx.recyclerview.widget.DiffUtil;

import app.collect.ImagesChange;
import kotlin.Pair;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class DiffCalculationCallable implements Callable<Pair<ImagesChange, DiffUtil.DiffResult>> {

    DiffCalculationCallable(CollectGalleryFragment.GalleryDiffJob owner, ImagesChange input) {
        this.owner = owner;
        this.input = input;
    }

    final ImagesChange input;
    final CollectGalleryFragment.GalleryDiffJob owner;

    @Override
    public Pair<ImagesChange, DiffUtil.DiffResult> call() throws Exception {
        // The new list is copied, and move detection is off (false), so moves show up as removals
        // plus inserts.
        DiffUtil.DiffResult diffResult =
                DiffUtil.calculateDiff(new CollectGalleryFragment.ImageDiffCallback(
                        owner.fragment.images, new ArrayList<>(input.getAllImages())), false);
        return new Pair<>(input, diffResult);
    }
}
