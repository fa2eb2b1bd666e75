package com.evernote.android.collect.gallery

import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.functions.Consumer

/**
 * A gallery item's bitmap is loaded (into the cache): the item is bound again with the update
 * that asked for the load, so it shows the new bitmap. An item that left the list is skipped.
 */
internal class BitmapLoadedConsumer(
    private val adapter: CollectGalleryFragment.GalleryAdapter,
    private val holder: CollectGalleryFragment.GalleryItemViewHolder,
    private val update: CollectGalleryFragment.ItemUpdate
) : Consumer<Bitmap> {
    override fun accept(bitmap: Bitmap) {
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION) {
            adapter.notifyItemChanged(position, update)
        }
    }
}
