package com.evernote.ui.gallery

import android.content.Context
import android.net.Uri
import android.os.Parcelable
import android.util.LruCache
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.obnevio.evertask.R
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Pages of the note gallery: one zoomable image per resource uri. Images are decoded by the
 * zoomable view itself (tiles at full resolution), so the executors only serve callers that queue
 * extra work; [cache] keeps per-page state the fragment may drop on stop.
 */
class GalleryAdapter(
    private val context: Context,
    val fragment: GalleryFragment,
    private val pager: GalleryViewPager
) : PagerAdapter() {

    /** The pages, in pager order. */
    var items: List<GalleryItem> = emptyList()
        private set

    /** Per-position page state (the page's holder), dropped when pages go away. */
    val cache: LruCache<Int, GalleryViewHolder2> = LruCache(8)

    /** Shown when the current page failed to load. */
    var errorToast: Toast? = null
        private set

    val loadExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    var hiresExecutor: ExecutorService? = null

    /** Replaces the pages with one per uri. */
    fun setItems(uris: List<Uri>) {
        items = uris.map { uri -> GalleryItem(uri, isLinkedUri(uri)) }
        cache.evictAll()
        notifyDataSetChanged()
    }

    private fun isLinkedUri(uri: Uri): Boolean =
            uri.pathSegments.any { it == "linkedresources" || it == "linkednotes" }

    fun getData(position: Int): GalleryItem? = items.getOrNull(position)

    fun getCurrentData(): GalleryItem? = getData(pager.currentItem)

    /** The position of the page showing [uri], or -1. */
    fun getItemPosition(uri: Parcelable?): Int {
        if (uri == null) return -1
        return items.indexOfFirst { it.uri == uri || it.hash == (uri as? Uri)?.lastPathSegment }
    }

    /** Rebuilds every page (after a configuration change). */
    fun invalidate(all: Boolean) {
        if (all) cache.evictAll()
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /** Pages are rebuilt whenever the items change. */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = SubsamplingScaleImageView(context)
        val holder = GalleryViewHolder2(position, imageView)
        imageView.tag = holder
        cache.put(position, holder)
        val item = items[position]
        imageView.setOnImageEventListener(object : SubsamplingScaleImageView.DefaultOnImageEventListener() {
            override fun onImageLoaded() {
                synchronized(holder) { holder.isLoading = false }
                if (pager.currentItem == position) fragment.hideProgress()
            }

            override fun onImageLoadError(e: Exception?) = onError(e)

            override fun onPreviewLoadError(e: Exception?) = onError(e)

            override fun onTileLoadError(e: Exception?) {
                GalleryUtils.LOGGER.error("tile load failed for $position", e)
            }

            private fun onError(e: Exception?) {
                GalleryUtils.LOGGER.error("image load failed for $position", e)
                synchronized(item) { item.hasError = true }
                synchronized(holder) { holder.isLoading = false }
                if (pager.currentItem == position) {
                    errorToast?.cancel()
                    errorToast = Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).also { it.show() }
                    fragment.hideProgress()
                }
            }
        })
        item.uri?.let { imageView.setImage(ImageSource.uri(it)) } ?: run {
            item.hasError = true
            holder.isLoading = false
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        (view as? SubsamplingScaleImageView)?.recycle()
        cache.remove(position)
        container.removeView(view)
    }
}
