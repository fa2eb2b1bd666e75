/*
 * Shows the collected images in a horizontal, snapping carousel where the user can save, ignore,
 * rotate, switch mode, undo deletion or open an image full screen. Image changes arrive from the
 * repository in onStart. Each is diffed against a snapshot of images on the io scheduler, applied
 * on the main thread, and passed to the adapter as ItemUpdate payloads. onBindViewHolder reads
 * those payloads to pick an animation, sizes items with pooled ItemLayout objects, and reloads
 * bitmaps that are too small or too large. CenterScroller and scrollTo keep the current item
 * centred, helped by delayed runnables on a main-thread handler. View fields are set in
 * onViewCreated and nulled in onDestroyView, and the disposables live from onStart to onStop, so
 * most methods must run inside both windows.
 */
package com.evernote.android.collect.gallery

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.ImageView

import androidx.annotation.Keep
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pools
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import analytics.CollectEvent
import app.collect.CollectCacheKey
import app.collect.CollectImage
import app.collect.CollectImageManager
import app.collect.ImagesChange
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins as RxHooks
import app.util2.Utils
import navigation.Injector2 as Injector
import logging.Logger2 as LogDispatcher
import logging.Logger2
import functionutils.RxDefaults
import preview.ScreenSizeHelper
import services.ServiceLocator
import statusbar.StatusBarHelper
import theme.ThemeUtils as ThemeColors
import kotlin.Pair as Pair2
import io.reactivex.android.schedulers.AndroidSchedulers
import views.ViewExtensions
import rxschedulers.IoSchedulers

import com.evernote.android.bitmap.BitmapSize
import com.evernote.util.ViewUtils as GalleryViewUtils
import com.evernote.android.bitmap.cache.BitmapCache
import com.evernote.android.bitmap.ui.GpuSizeView
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.image.CollectImageMode
import com.evernote.android.media.processor.MediaProcessorDecision
import com.evernote.android.multishotcamera.magic.data.PendingDeletedImage
import com.evernote.android.multishotcamera.magic.ui.BitmapTransitionView
import com.evernote.android.multishotcamera.magic.ui.SnappingRecyclerView
import com.evernote.android.multishotcamera.util.MathUtil
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.AccountUtils
import com.obnevio.evertask.R

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.operators.observable.ObservableCreate

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * onAttach casts its context to CollectGalleryActivity, so the fragment can only be attached to
 * that activity.
 */
class CollectGalleryFragment : Fragment() {

    /**
     * Set on first attach to the application context and never replaced; here it is only read to
     * get the display size when nothing is known about an image.
     */
    private var context: Context? = null
    /**
     * Set in onAttach; scrolling, titles, target bitmap sizes and opening images all go through
     * it, so nothing here may run before attachment.
     */
    internal lateinit var activity: CollectGalleryActivity
    private lateinit var pluralsProvider: PluralFormatter

    /**
     * Non-null only between onViewCreated and onDestroyView; most methods dereference it with !!
     * and must run inside that window, while some delayed callbacks check for null first.
     */
    @JvmField internal var recyclerView: SnappingRecyclerView? = null
    /**
     * Replaced in onViewCreated and nulled in onDestroyView; OverlayAnimatorListener compares
     * against it to drop animations that finish for an older adapter.
     */
    @JvmField internal var adapter: GalleryAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Last known page; getPosition refreshes it from the recycler view and it goes into the saved
     * state, so it answers while no view exists. It can hold a value past the list end, because
     * only the returned value is clamped.
     */
    private var currentPosition = 0
    /**
     * Deleted images that can still be undone; restored from the saved state in onCreate and never
     * null afterwards, which clearPendingDeletedImages relies on.
     */
    internal var pendingDeletedImages: ArrayList<PendingDeletedImage>? = null

    /**
     * Resolved once in onCreate; setOverlayProgress uses the ignore colour for negative progress
     * and the save colour for positive progress.
     */
    private var ignoreBackgroundColor = 0
    private var saveBackgroundColor = 0

    /**
     * While true, tapping an item doesn't open the full-screen view; changed only through
     * setInteractionsBlocked.
     */
    private var interactionsBlocked = false

    /**
     * Created in each onStart and disposed in onStop. A disposed CompositeDisposable disposes
     * anything added later, so loads started after onStop are cancelled at once.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Main-thread handler for all delayed work: deferred centering, recentering, delayed blocking
     * and the interaction watchdog.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val bitmapCache: BitmapCache<CollectCacheKey, CollectImage>

    /**
     * Payloads for notifyItemChanged, read back in onBindViewHolder. RECYCLER_VIEW_SIZE_CHANGE
     * matches no branch there and just forces a normal rebind with the new container size.
     */
    internal enum class ItemUpdate {
        RESOLUTION_CHANGED, BITMAP_LOADED, MODE_CHANGED, RECYCLER_VIEW_SIZE_CHANGE, SAVED, IGNORED, IMAGE_ROTATED
    }

    /**
     * Mutable, pooled result of computeLayoutFor: item width, height and the margin beside inner
     * items. Get one from obtain and return it with recycle once read; after recycling it may be
     * handed to another caller.
     */
    internal class ItemLayout {
        var width = 0
        var height = 0
        var sideMargin = 0

        /**
         * SynchronizedPool throws when the same instance is released twice; the catch logs that as
         * a warning instead of crashing.
         */
        fun recycle() {
            try {
                pool.release(this)
            } catch (ex: Exception) {
                LogDispatcher.DEFAULT.log(Log.WARN, null, ex, null)
            }
        }

        companion object {
            /**
             * Holds at most 30 idle layouts; extra releases are dropped.
             */
            private val pool = Pools.SynchronizedPool<ItemLayout>(30)

            /**
             * Every field is overwritten, so no values from an earlier use carry over.
             */
            fun obtain(width: Int, height: Int, sideMargin: Int): ItemLayout {
                var layout = pool.acquire()
                if (layout == null) {
                    layout = ItemLayout()
                }
                layout.width = width
                layout.height = height
                layout.sideMargin = sideMargin
                return layout
            }
        }
    }

    /**
     * One instance, so every centering request shares its remembered offset and its deferred
     * runnable.
     */
    private val centerScroller = CenterScroller()

    /**
     * Turns item heights into an offset for activity.scrollToPosition. The offset uses the current
     * item, or the taller of it and its neighbour during a swipe. A request with an unchanged
     * offset is ignored, so repeated calls while scrolling only cost a layout computation.
     */
    private inner class CenterScroller {
        // Last offset handed out; compared on each request and read by deferredCenter when it
        // runs.
        private var centerOffset = 0

        // getImageAt clamps position. A negative scrollDistance selects the next item as the
        // neighbour and a positive one the previous item. deferred posts the scroll after 250 ms
        // instead of scrolling now. An empty list returns early because getImageAt would throw.
        fun centerItemAt(position: Int, scrollDistance: Int, smoothScroll: Boolean, deferred: Boolean) {
            if (isImageListEmpty) {
                return
            }
            // calculate offset
            val image = getImageAt(position)
            // The layout is read and recycled at once. sideMargin here is a quarter of the free
            // width and only serves as a swipe threshold: with a 1080 px view and an 864 px item
            // it is 54.
            var layout = computeLayout(adapter!!, image, bitmapCache.getCached(image))
            var height = layout.height
            val sideMargin = (recyclerView!!.width - layout.width) / 4
            layout.recycle()

            // when scrolled far enough, the neighbouring image is taken into account as well
            if (abs(scrollDistance) > sideMargin) {
                // getImageAt clamps the neighbour index, so at either end of the list the current
                // item is measured again and height stays the same.
                var neighborIndex = if (scrollDistance < 0) {
                    position + 1
                } else {
                    position - 1
                }

                val neighborImage = getImageAt(neighborIndex)
                layout = computeLayout(adapter!!,
                        neighborImage, bitmapCache.getCached(neighborImage))
                height = max(height, layout.height)
                layout.recycle()
            }
            // Half the free vertical space; for example, a 1600 px tall view and a 1000 px item
            // give 300.
            val offset = (recyclerView!!.height - height) / 2
            if (centerOffset != offset) {
                centerOffset = offset

                // A pending deferred request is dropped first, so only the newest offset is
                // applied; deferred requests always scroll smoothly, whatever smoothScroll says.
                handler.removeCallbacks(deferredCenter)
                if (deferred) {
                    handler.postDelayed(deferredCenter, 250)
                } else if (recyclerView != null) {
                    activity.scrollToPosition(offset, smoothScroll)
                }
            }
        }

        // Reads centerOffset when it runs, not when it was posted.
        private val deferredCenter: Runnable = object : Runnable {
            override fun run() {
                val offset = centerOffset
                if (recyclerView != null) {
                    activity.scrollToPosition(offset, true)
                }
            }
        }
    }

    /**
     * Matches images by equals; an equal pair still counts as changed when its mode differs, so a
     * mode switch produces a change notification.
     */
    internal class ImageDiffCallback(private val oldList: List<CollectImage>, private val newList: List<CollectImage>) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem == newItem && oldItem.mode == newItem.mode
        }

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size
    }

    /**
     * The diff step for an image change as a function: diffs the fragment's images against the
     * change on the io scheduler (DiffCalculationCallable) and hands the change with its diff to
     * the main thread.
     */
    internal class GalleryDiffJob(@JvmField val fragment: CollectGalleryFragment) :
            io.reactivex.functions.Function<ImagesChange, io.reactivex.ObservableSource<Pair2<ImagesChange, DiffUtil.DiffResult>>> {
        /**
         * Each call builds a new single-value observable, so nothing is computed until it is
         * subscribed.
         */
        override fun apply(imagesChange: ImagesChange): io.reactivex.ObservableSource<Pair2<ImagesChange, DiffUtil.DiffResult>> =
                io.reactivex.Observable.fromCallable(DiffCalculationCallable(this, imagesChange))
                        .subscribeOn(IoSchedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Page of the last navigation event; -1 means none yet, so the first position change isn't
     * reported as next or previous.
     */
    private var lastPosition = -1

    /**
     * A single instance so recenterRecyclerView can cancel a pending recenter before posting a new
     * one.
     */
    private val recenterRunnable = object : Runnable {
        override fun run() {
            recyclerView?.recenter()
        }
    }

    /**
     * Watchdog posted 500 ms after a forced block. Any setInteractionsBlocked call cancels it
     * first, so it only fires when no unblock arrives in time.
     */
    private val resetInteractionsRunnable = object : Runnable {
        override fun run() {
            setInteractionsBlocked(false, 0, false)
            Logger2.warn("setInteractionsBlocked force reset - is the required call missing?")
        }
    }

    private val collectRepository: CollectImageManager
    /**
     * Main-thread copy of the repository list that the adapter reads; onStart replaces its
     * contents, and getImages hands out this same list.
     */
    @JvmField internal val images: MutableList<CollectImage>

    /**
     * Runs at construction, before attachment, copying the active images so the adapter has items
     * before onStart delivers its first change.
     */
    init {
        val collectManager = CollectManager.requireInstance()
        bitmapCache = collectManager.bitmapCache
        collectRepository = collectManager.imageList
        images = ArrayList(collectRepository.getActiveImagesList())
    }

    /**
     * One view type. All binding happens in the payload variant of onBindViewHolder, which also
     * decides whether to load a better-sized bitmap and gives the first and last items the margins
     * that let them be centred.
     */
    internal inner class GalleryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        init {
            // Ids come from getItemId, so holders stay with the same image when a diff is
            // dispatched.
            setHasStableIds(true)
        }

        /**
         * Fits an image into the recycler view's current size and returns a pooled layout that the
         * caller must recycle. Dimensions come from the bitmap, else bitmapSize, else the cache's
         * peeked size; with none, the item fills the container with no side margin.
         */
        fun computeLayoutFor(image: CollectImage, bitmap: Bitmap?, bitmapSize: BitmapSize?): ItemLayout {
            // initial values are the base values to scale with
            var containerWidth = recyclerView!!.width
            var containerHeight = recyclerView!!.height
            // tmp values for calculations,
            // these values take the rotation of the image into account
            var tmpBitmapWidth: Int
            var tmpBitmapHeight: Int
            var missingBitmap = false

            if (bitmap != null) {
                tmpBitmapWidth = bitmap.width
                tmpBitmapHeight = bitmap.height
            } else {
                val size = bitmapSize ?: bitmapCache.peekBitmapSize(image)
                if (size == null) {
                    missingBitmap = true
                    tmpBitmapWidth = 0
                    tmpBitmapHeight = 0
                } else {
                    tmpBitmapWidth = size.width
                    tmpBitmapHeight = size.height
                }
            }

            if (missingBitmap) {
                // layout to size of parent for missing bitmaps
                return ItemLayout.obtain(containerWidth, containerHeight, 0)
            } else {
                // take image rotation into account
                val rotationNormalized = MathUtil.normalizeAngleDegree(image.rotation)
                if (rotationNormalized != 90 && rotationNormalized != 270) {
                    val tmp = tmpBitmapWidth
                    tmpBitmapWidth = tmpBitmapHeight
                    tmpBitmapHeight = tmp
                }

                val bitmapRatio = tmpBitmapHeight.toFloat() / tmpBitmapWidth.toFloat()
                val targetRatio = containerWidth.toFloat() / containerHeight.toFloat()
                if (bitmapRatio > targetRatio) {
                    containerHeight = (containerWidth.toFloat() / tmpBitmapHeight.toFloat() * tmpBitmapWidth.toFloat()).toInt()
                } else {
                    containerWidth = (containerHeight.toFloat() / tmpBitmapWidth.toFloat() * tmpBitmapHeight.toFloat()).toInt()
                }

                // Shrinks the item by how far its ratio exceeds the container's, capped at 20 %.
                // For example, ratios 1.5 against 0.56 give 1 - min(0.2, 0.94) = 0.8, and a
                // smaller ratio gives 1.
                val scale = 1 - min(0.2f, max(0f, bitmapRatio - targetRatio))

                // The side margin is half of what the scaled width leaves of 70 % (large screen)
                // or 20 % of the view width, floored at 0. For example, width 1080 and scaled
                // width 800 give 216 - 800 < 0, so the margin is 0.
                return ItemLayout.obtain((containerWidth * scale).toInt(), (containerHeight * scale).toInt(), max(0, (recyclerView!!.width * if (com.evernote.util.DisplayUtil.isLargeScreen()) 0.7f else 0.2f).toInt() - (containerWidth * scale).toInt()) / 2)
            }
        }

        /**
         * Matches only the exact update; null or empty payloads, as passed on a full rebind, never
         * match.
         */
        private fun hasPayload(payloads: List<Any>?, update: ItemUpdate): Boolean {
            if (payloads == null || payloads.isEmpty()) {
                return false
            }
            for (payload in payloads) {
                if (payload is ItemUpdate && payload == update) {
                    return true
                }
            }
            return false
        }

        override fun getItemCount(): Int {
            return images.size
        }

        /**
         * Any failure, such as a position outside the list, is logged and yields -1 instead of
         * throwing.
         */
        override fun getItemId(position: Int): Long {
            try {
                return images[position].id.toLong()
            } catch (ex: Exception) {
                LogDispatcher.DEFAULT.log(Log.ERROR, null, ex, null)
            }
            return -1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val item = android.support.v4.media.b_2.m(parent, viewType, parent, false)

            // getItemViewType returns the layout resource id, so that id is the only accepted
            // type; any other type throws.
            return when (viewType) {
                R.layout.collect_gallery_item -> GalleryItemViewHolder(item)
                else -> {
                    throw IllegalStateException("Unsupported view type $viewType")
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            return R.layout.collect_gallery_item
        }

        /**
         * RecyclerView calls the payload variant below for every bind, with an empty list for a
         * full rebind, so all work is done there.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

        /**
         * SAVED or IGNORED only runs the overlay animation. Every other bind refreshes bitmap and
         * rotation, may start a load, recomputes margins and may recenter when the item is the
         * current page.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            if (holder is GalleryItemViewHolder) {
                val image = getImageAt(position)
                val saved = hasPayload(payloads, ItemUpdate.SAVED)
                val ignored = hasPayload(payloads, ItemUpdate.IGNORED)

                if (saved || ignored) {
                    // Animates overlayProgress through the holder's kept getter and setter towards
                    // 1 (save) or -1 (ignore) over 250 ms; the listener applies the decision when
                    // it ends.
                    val animator = ObjectAnimator.ofFloat(holder, "overlayProgress", if (saved) 1f else -1f)
                    animator.duration = 250
                    animator.interpolator = DECELERATE_INTERPOLATOR
                    animator.addListener(OverlayAnimatorListener(this, saved, holder))
                    animator.start()
                } else {
                    val cachedBitmap = bitmapCache.getCached(image)

                    // Restores opacity and outline on a reused holder before the bitmap is set.
                    holder.bitmapView.alpha = 1f
                    holder.bitmapView.setOutlineEnabled(true)

                    // rotation to be applied to item
                    val rotation = image.rotation

                    // A view that shows no bitmap yet has nothing to animate from, so it gets the
                    // cached bitmap directly.
                    if (holder.bitmapView.firstBitmap != null) {
                        if (hasPayload(payloads, ItemUpdate.RESOLUTION_CHANGED) || hasPayload(payloads, ItemUpdate.MODE_CHANGED)) {
                            if (hasPayload(payloads, ItemUpdate.MODE_CHANGED)) {
                                holder.bitmapView.setForceAnimationOnSizeChanged(true)
                            }
                            // Animates to the cached bitmap over the item animator's change
                            // duration, then sets the rotation without animation.
                            holder.bitmapView.animateTo(cachedBitmap, recyclerView!!.itemAnimator!!.changeDuration, false)
                            holder.bitmapView.rotate(rotation, false)
                        } else {
                            if (hasPayload(payloads, ItemUpdate.IMAGE_ROTATED)) {
                                holder.bitmapView.setForceAnimationOnSizeChanged(true)
                                // Only the rotation changed: the bitmap stays and the rotation is
                                // animated.
                                holder.bitmapView.rotate(rotation, true)
                            } else {
                                holder.bitmapView.setFirstBitmap(cachedBitmap)
                                holder.bitmapView.rotate(rotation, false)
                            }
                        }
                    } else {
                        holder.bitmapView.setFirstBitmap(cachedBitmap)
                        holder.bitmapView.rotate(rotation, false)
                    }

                    // reset the save/ignore overlay
                    holder.setOverlayProgress(0f)

                    // without a cached bitmap or known bitmap size, half of the screen size is requested
                    val requiredSize: BitmapSize
                    // With nothing known about the image, half the display is requested; a 1080 x
                    // 1920 display gives 540 x 960.
                    if (cachedBitmap != null || bitmapCache.peekBitmapSize(image) != null) {
                        requiredSize = activity.getTargetBitmapSize(image)
                    } else {
                        val screenSize = ScreenSizeHelper.getDisplaySize(context, false)
                        requiredSize = BitmapSize(screenSize.width / 2, screenSize.height / 2)
                    }

                    var reloadDueToUnderSized = false
                    var reloadDueToOverSized = false
                    // Undersized means smaller than required in either dimension while the source
                    // is larger in both. Oversized means more than twice the required size in
                    // both. With 540 x 960 required, a 1200 x 2000 cached bitmap is oversized.
                    if (cachedBitmap != null) {
                        if (cachedBitmap.width < requiredSize.width || cachedBitmap.height < requiredSize.height) {
                            // only reload when the source image is larger than the cached bitmap
                            val wrapper = bitmapCache.getImageWrapper(image)
                            if (wrapper.width > cachedBitmap.width && wrapper.height > cachedBitmap.height) {
                                // For example, a 2048 px wide cached bitmap with a 4096 px limit
                                // is not reloaded, because 4096 is not below 4096.
                                if (GpuSizeView.isMaxSizeAvailable()) {
                                    // reload only if twice the cached bitmap stays below the maximum size
                                    reloadDueToUnderSized = cachedBitmap.width * 2 < GpuSizeView.getMaxWidth() && cachedBitmap.height * 2 < GpuSizeView.getMaxHeight()
                                } else {
                                    reloadDueToUnderSized = true
                                }
                            }
                        } else if (cachedBitmap.width > requiredSize.width * 2 && cachedBitmap.height > requiredSize.height * 2) {
                            reloadDueToOverSized = true
                        }
                    }

                    if (reloadDueToOverSized) {
                        // Removed from the cache before the reload, so it no longer keeps the
                        // oversized copy.
                        bitmapCache.removeBitmap(image)
                    }

                    // RESOLUTION_CHANGED for a reload, BITMAP_LOADED when nothing was cached, none
                    // when the cached bitmap fits; the kind and holder go to the consumer for the
                    // follow-up bind.
                    val resolutionUpdate: ItemUpdate? = if (reloadDueToUnderSized || reloadDueToOverSized) {
                        ItemUpdate.RESOLUTION_CHANGED
                    } else if (cachedBitmap == null) {
                        ItemUpdate.BITMAP_LOADED
                    } else {
                        null
                    }
                    if (resolutionUpdate != null) {
                        val disposable = bitmapCache.loadBitmapAsync(image, requiredSize.width, requiredSize.height)
                                .subscribe(BitmapLoadedConsumer(this, holder, resolutionUpdate), RxDefaults.ERROR_CONSUMER, RxDefaults.EMPTY_ACTION)

                        // Tracked so onStop cancels the load; requires onStart to have run.
                        disposables!!.add(disposable)
                    }

                    // requiredSize is the fallback size, so an item whose bitmap isn't loaded yet
                    // is laid out at the requested size instead of filling the container.
                    val layout = computeLayoutFor(image, cachedBitmap, requiredSize)

                    val parentWidth = recyclerView!!.width
                    val parentHeight = recyclerView!!.height
                    val marginLayoutParams = holder.container.layoutParams as ViewGroup.MarginLayoutParams
                    // The first and last items get half the free width as their outer margin so
                    // they can reach the centre; for example, 1080 px and an 864 px item give 108.
                    if (position == 0) {
                        marginLayoutParams.leftMargin = (parentWidth - layout.width) / 2
                    } else {
                        marginLayoutParams.leftMargin = layout.sideMargin
                    }
                    if (position == itemCount - 1) {
                        marginLayoutParams.rightMargin = (parentWidth - layout.width) / 2
                    } else {
                        marginLayoutParams.rightMargin = layout.sideMargin
                    }
                    marginLayoutParams.width = layout.width
                    marginLayoutParams.height = ViewGroup.MarginLayoutParams.MATCH_PARENT
                    holder.container.layoutParams = marginLayoutParams

                    val marginLayoutParams2 = holder.overlay.layoutParams as ViewGroup.MarginLayoutParams
                    // Insets the overlay to the drawn bitmap: an 800 x 1000 item at scale 0.9 gets
                    // margins 40 and 50 and a 720 x 900 overlay. The top margin then adds half the
                    // free height to centre it vertically.
                    marginLayoutParams2.leftMargin = ((layout.width.toFloat() * (1 - holder.bitmapView.bitmapScale)) / 2f).toInt()
                    marginLayoutParams2.topMargin = ((layout.height.toFloat() * (1 - holder.bitmapView.bitmapScale)) / 2f).toInt()
                    marginLayoutParams2.width = layout.width - 2 * marginLayoutParams2.leftMargin
                    marginLayoutParams2.height = layout.height - 2 * marginLayoutParams2.topMargin
                    marginLayoutParams2.topMargin += (parentHeight - layout.height) / 2
                    holder.overlay.layoutParams = marginLayoutParams2

                    // Only the current item triggers centering: deferred after a load or rotation,
                    // immediate and smooth after a mode change.
                    val currentPosition = getPosition()
                    if (currentPosition == position) {
                        if (hasPayload(payloads, ItemUpdate.BITMAP_LOADED) || hasPayload(payloads, ItemUpdate.IMAGE_ROTATED)) {
                            centerScroller.centerItemAt(currentPosition, 0, true, true)
                        } else if (hasPayload(payloads, ItemUpdate.MODE_CHANGED)) {
                            centerItem(centerScroller, currentPosition, 0, true)
                        }
                    }

                    // Recycled only after its values are copied into the layout params.
                    layout.recycle()
                }
            }
        }

    }

    /**
     * Holds one item's views and its overlay state, which ObjectAnimator drives through the kept
     * accessors.
     */
    internal inner class GalleryItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ViewGroup = view.findViewById<View>(R.id.collect_gallery_item_container) as ViewGroup
        val bitmapView: BitmapTransitionView =
                view.findViewById<View>(R.id.collect_gallery_item_bitmapTransitionView) as BitmapTransitionView
        val overlay: View = view.findViewById<View>(R.id.collect_gallery_item_overlay) as View
        val overlayIcon: ImageView = view.findViewById<View>(R.id.collect_gallery_item_overlay_icon) as ImageView

        /**
         * Positive means save, negative means ignore and 0 means no overlay; the magnitude is the
         * overlay alpha.
         */
        private var overlayProgress = 0f

        init {
            this.setOverlayProgress(0f)
            bitmapView.setOnClickListener {
                if (!interactionsBlocked) {
                    // adapterPosition is -1 while the holder is unbound; launchFullscreen clamps
                    // that to 0.
                    launchFullscreen(this@CollectGalleryFragment, adapterPosition, this.container)
                }
            }
        }

        @Keep
        fun getOverlayProgress(): Float {
            return overlayProgress
        }

        @Keep
        fun setOverlayProgress(oldValue: Float) {
            var value = oldValue
            if (value == overlayProgress) {
                return
            }
            // Icon and colour change only when the sign flips: 0 to 0.3 sets the checkmark, while
            // 0.3 to 0.6 only raises the alpha.
            if (value > 0f && overlayProgress <= 0f) {
                overlayIcon.setImageResource(R.drawable.collect_vd_ic_checkmark)
                overlay.setBackgroundColor(saveBackgroundColor)
            } else if (value < 0f && overlayProgress >= 0f) {
                overlayIcon.setImageResource(R.drawable.collect_vd_ic_cancel)
                overlay.setBackgroundColor(ignoreBackgroundColor)
            }
            // Alpha is |value| clamped to 0..1, so both -1 and 1 are fully visible.
            overlay.alpha = max(0f, min(1f, abs(value)))

            overlayProgress = value
        }
    }

    /**
     * When the save or ignore overlay has filled the item, hands the decision on (save opens the
     * image, ignore keeps it for undo) and unblocks the interactions that saveCurrent/ignoreCurrent
     * blocked.
     */
    internal inner class OverlayAnimatorListener(
        private val adapter: GalleryAdapter,
        private val saved: Boolean,
        private val holder: GalleryItemViewHolder
    ) : android.animation.AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: android.animation.Animator) {
            // An animation from a replaced adapter is ignored. Interactions then stay blocked
            // until the watchdog armed by saveCurrent or ignoreCurrent resets them.
            if (this@CollectGalleryFragment.adapter !== adapter) {
                return
            }
            if (saved) {
                // Saving uses the holder's position when the animation ends; ignoring uses the
                // current page.
                onSaveClicked(this@CollectGalleryFragment, holder.adapterPosition)
            } else {
                onIgnoreClicked(this@CollectGalleryFragment)
            }
            // Clears the block from saveCurrent or ignoreCurrent and cancels its watchdog.
            setInteractionsBlocked(false, 0, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 539 is the request code launchFullscreen uses; other codes get the default handling.
        if (requestCode != 539) {
            super.onActivityResult(requestCode, resultCode, data)
        } else if (resultCode == -1 && data != null && data.hasExtra("RESULT_POSITION")) {
            // Only a result code of -1 with RESULT_POSITION moves the carousel, and only when the
            // full-screen view ended on another image; the jump isn't animated.
            val position = getPosition()
            val resultPosition = data.getIntExtra("RESULT_POSITION", position)
            if (position != resultPosition) {
                activity.setTitle(resultPosition)
                scrollTo(resultPosition, false, false)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = context as CollectGalleryActivity
        this.activity = activity
        this.pluralsProvider = ServiceLocator.INSTANCE.obtain(context, PluralFormatterProvider::class.java).getFormatter()
        if (this.context == null) {
            this.context = context.applicationContext
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ignoreBackgroundColor = ContextCompat.getColor(activity, R.color.collect_overlay_ignore_background)
        saveBackgroundColor = ContextCompat.getColor(activity, R.color.collect_overlay_save_background)

        // A fresh start takes the activity's initial page. A recreation restores the page and the
        // undo list under the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            currentPosition = activity.getInitialPosition()
        } else {
            currentPosition = savedInstanceState.getInt("CURRENT_POSITION", currentPosition)
            pendingDeletedImages = savedInstanceState.getParcelableArrayList("PENDING_DELETED_IMAGE")
        }

        // Guarantees a list even when none was saved, so later code can use !! on it.
        if (pendingDeletedImages == null) {
            pendingDeletedImages = ArrayList()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.collect_fragment_gallery, container, false)
    }

    /**
     * Detaches adapter and layout manager before dropping the references; later callbacks then see
     * a null recyclerView.
     */
    override fun onDestroyView() {
        recyclerView!!.adapter = null
        recyclerView!!.layoutManager = null
        recyclerView = null
        adapter = null
        layoutManager = null
        super.onDestroyView()
    }

    /**
     * Saves the page last seen by getPosition and the undo list; onCreate reads both keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("CURRENT_POSITION", currentPosition)
        if (pendingDeletedImages != null) {
            outState.putParcelableArrayList("PENDING_DELETED_IMAGE", pendingDeletedImages)
        }
    }

    override fun onStart() {
        super.onStart()

        // A fresh composite each start, because the one disposed in onStop would dispose anything
        // added to it.
        disposables = CompositeDisposable()

        // Live changes merged with a reload and shared, so the two subscriptions below use one
        // upstream subscription.
        val imageEvents = collectRepository.getImagesObservable().mergeWith(collectRepository.reloadImages().toObservable()).share()

        // refresh the list; mode and rotation changes only update the current item
        disposables!!.add(imageEvents.observeOn(AndroidSchedulers.mainThread())
                .filter { imagesChange -> !((imagesChange is ImagesChange.ImageUpdated && !imagesChange.changedFields.contains(CollectImage.MODE_KEY)) && !imagesChange.changedFields.contains(CollectImage.ROTATION_KEY))}
                .switchMap { imagesChange ->
                    val oldImages: List<CollectImage> = ArrayList(images)
                    // switchMap drops a diff still running when a newer change arrives. The old
                    // list is copied on the main thread before the diff runs on io, and the result
                    // comes back on the main thread.
                    RxHooks.onAssembly(ObservableCreate<Pair2<ImagesChange, DiffUtil.DiffResult>> { emitter ->
                        val diff = DiffUtil.calculateDiff(ImageDiffCallback(oldImages, imagesChange.allImages))
                        emitter.onNext(Pair2(imagesChange, diff))
                        emitter.onComplete()
                    }).subscribeOn(IoSchedulers.io()).observeOn(AndroidSchedulers.mainThread())
                }
                .subscribe(Consumer { imageUpdateWithDiff ->
                    val imagesChange = imageUpdateWithDiff.first as ImagesChange
                    val diff = imageUpdateWithDiff.second as DiffUtil.DiffResult
                    // Holds new minus old item count; 6 images replacing 5 give 1.
                    // refreshAfterChange and the scroll below use it as a delta.
                    val previousItemCount = imagesChange.allImages.size - images.size

                    // Read before the list is replaced, so it is clamped against the old size.
                    val position = getPosition()
                    images.clear()
                    images.addAll(imagesChange.allImages)

                    when {
                        // notify if active image has changed mode
                        imagesChange is ImagesChange.ImageUpdated && imagesChange.changedFields.contains(CollectImage.MODE_KEY) -> {
                            // Mode and rotation changes don't dispatch the diff; only the page
                            // found before the change is updated.
                            onModeChanged(this, position)
                        }
                        // notify if active image has changed rotation
                        imagesChange is ImagesChange.ImageUpdated && imagesChange.changedFields.contains(CollectImage.ROTATION_KEY) -> {
                            onImageRotated(this, position)
                        }
                        else -> {
                            diff.dispatchUpdatesTo(adapter!!)
                            if (images.isEmpty()) {
                                activity.showEmptyState(true, true, false)
                            } else {
                                CollectGalleryFragment.refreshAfterChange(this, previousItemCount)
                                // When the list grows by two or more, the carousel scrolls back to
                                // the previous page with animation.
                                if (previousItemCount >= 2) {
                                    scrollToPositionAnimated(this, position, true)
                                }
                            }
                        }
                    }
                }, RxDefaults.ERROR_CONSUMER, RxDefaults.EMPTY_ACTION, RxDefaults.emptyConsumer()))

        // replace updated images in the list
        disposables!!.add(imageEvents.ofType(ImagesChange.ImageUpdated::class.java)
                .filter { imageChange -> imageChange.changedFields.contains(CollectImage.TITLE_KEY) || imageChange.changedFields.contains(CollectImage.ROTATION_KEY)}
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { imagesChange ->
                    val image = imagesChange.image
                    // Replaces the entry with the same id; a negative index, when nothing matches,
                    // is skipped.
                    val oldImageData = Utils.getImageById(images, image.id)
                    val indexOfImage = images.indexOf(oldImageData)
                    if (indexOfImage >= 0) {
                        images[indexOfImage] = image
                    }
                }, RxDefaults.ERROR_CONSUMER, RxDefaults.EMPTY_ACTION, RxDefaults.emptyConsumer()))
    }

    override fun onStop() {
        // Cancels both subscriptions and all tracked bitmap loads; handler runnables stay posted.
        disposables!!.dispose()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new adapter on every view creation, which OverlayAnimatorListener compares by
        // identity.
        adapter = GalleryAdapter()
        layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        val window = activity.window
        if (!StatusBarHelper.shouldKeepColor(activity)) {
            window.statusBarColor = ThemeColors.getThemeColor(activity, R.attr.dividerPrimary)
        }

        recyclerView = view.findViewById(R.id.collect_gallery_recycler_view)
        recyclerView!!.setSnapEnabled(true)
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.isNestedScrollingEnabled = false
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.adapter = adapter
        recyclerView!!.setPositionChangeListener(object : SnappingRecyclerView.PositionChangeListener {
            override fun onPositionChanged(position: Int) {
                // Higher than the last page counts as next, lower or equal as previous; nothing is
                // tracked while lastPosition is -1.
                val boundedPosition = boundedPosition(position)

                if (lastPosition >= 0) {
                    CollectManager.requireInstance().trackEvent(
                        CollectEvent(
                            "navigate_item",
                            (if (boundedPosition > lastPosition) "next" else "previous")
                        )
                    )
                }

                lastPosition = boundedPosition

                activity.updateImagePosition(boundedPosition)
            }

            override fun onScroll(x: Int, y: Int, oldX: Int, oldY: Int) {
                centerItem(centerScroller, oldY, y, true)
            }
        })

        val itemAnimator: SimpleItemAnimator = NoChangeItemAnimator()
        // With change animations off, a change rebinds the holder already on screen, so the
        // payload animations in onBindViewHolder play there.
        itemAnimator.supportsChangeAnimations = false
        recyclerView!!.itemAnimator = itemAnimator

        // relayout the items when the view bounds change
        recyclerView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // 0 x 0 marks the first layout pass, which only centres and rebinds nothing.
            private var lastWidth = 0
            private var lastHeight = 0
            override fun onGlobalLayout() {
                if (recyclerView != null) {
                    val width = recyclerView!!.width
                    val height = recyclerView!!.height
                    if (width != lastWidth || height != lastHeight) {
                        // Later size changes rebind every item so sizes and margins fit the new
                        // bounds.
                        if (lastWidth != 0 || lastHeight != 0) {
                            // no invalidation on the first layout pass
                            adapter!!.notifyItemRangeChanged(0,
                                    adapter!!.itemCount,
                                    ItemUpdate.RECYCLER_VIEW_SIZE_CHANGE)
                        }

                        lastWidth = width
                        lastHeight = height

                        // recenter the current item for the new size
                        centerItem(centerScroller, getPosition(), 0, false)
                    }
                }
            }
        })

        recyclerView!!.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            private var touched: View? = null
            // A down event asks the activity for a view under the finger; if one exists, the whole
            // gesture is intercepted and forwarded to it. The down is forwarded here because
            // onTouchEvent only gets the events after interception.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    touched = activity.findTouchedView(e)
                }
                if (touched != null) {
                    onTouchEvent(rv, e)
                }
                return touched != null
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                // x shifts by minus half the width the target lacks, and y by the vertical screen
                // distance between the two views. For example, a 1080 px recycler view and an 864
                // px target shift x by -108.
                if (touched != null) {
                    // adjust to the position of the target view in our manually emulated dispatch
                    e.setLocation(e.x + (-(recyclerView!!.width - touched!!.width) / 2f),
                            e.y + GalleryViewUtils.getScreenLocation(recyclerView!!)[1]
                                    - GalleryViewUtils.getScreenLocation(touched!!)[1])
                    touched!!.dispatchTouchEvent(e)
                    if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) {
                        // Cleared at gesture end, so the next down event looks for a target again.
                        touched = null
                    }
                }
            }
        })
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // depending if view is restored we need to keep track of new item or already displayed item
        val position = if (savedInstanceState == null) activity.getInitialPosition() else getPosition()
        // lastPosition starts at this page, so the next page change is tracked relative to it.
        lastPosition = position
        if (!isImageListEmpty) {
            scrollTo(boundedPosition(position), false, false)
        }
    }

    /**
     * Moves every pending deleted image back to the active decision and clears the list. One image
     * uses a single update and several use one batch; the updates are not awaited.
     */
    fun undoDelete() {
        if (pendingDeletedImages != null && !pendingDeletedImages!!.isEmpty()) {
            Logger2.debug("undo delete - count %d", pendingDeletedImages!!.size)

            if (pendingDeletedImages!!.size == 1) {
                val image = pendingDeletedImages!![0]
                if (image != null) {
                    val collectImage = collectRepository.getImageAt(image.imageId.toInt())
                    if (collectImage != null) {
                        collectRepository.setImageDecision(collectImage, MediaProcessorDecision.ACTIVE).subscribe()
                    }
                }

            } else {
                // copy the pending images
                val pendingImages: Collection<PendingDeletedImage> = ArrayList(pendingDeletedImages!!)

                // Images the repository doesn't return are dropped before the batch update.
                val images: MutableList<CollectImage?> = ArrayList(pendingImages.size)
                for (pendingImage in pendingImages) {
                    images.add(collectRepository.getImageAt(pendingImage.imageId.toInt()))
                }

                // ignore null images
                collectRepository.updateDecisions(ArrayList(images.filterNotNull()), MediaProcessorDecision.ACTIVE).subscribe()
            }

            // Cleared right after the updates start, so a second undo finds nothing and logs the
            // empty case.
            pendingDeletedImages!!.clear()

            Logger2.debug("undo delete - finished")
            activity.showEmptyState(false, true, false)
        } else {
            Logger2.debug("undo delete - pending images empty")
        }
    }

    fun clearPendingDeletedImages() {
        // Relies on onCreate having created the list.
        pendingDeletedImages!!.clear()
    }


    fun getPendingDeletedImagesCount(): Int {
        // 0 until onCreate has set the list.
        return if (pendingDeletedImages == null) 0 else pendingDeletedImages!!.size
    }

    /**
     * Uses the recycler view's page, falling back to the stored page when there is no view or it
     * reports a negative value. The raw value is stored and the clamped one returned: with 5
     * items, a reported 7 stores 7 and returns 4.
     */
    fun getPosition(): Int {
        var position = recyclerView?.getCurrentPosition() ?: currentPosition
        if (position < 0) {
            position = currentPosition
        }
        currentPosition = position
        return boundedPosition(position)
    }

    /**
     * Any position maps to an image, but an empty list throws, so callers check for items first.
     */
    fun getImageAt(position: Int): CollectImage {
        return images[boundedPosition(position)]
    }

    /**
     * Returns the live list, which changes whenever onStart applies a change.
     */
    fun getImages(): List<CollectImage> {
        return images
    }

    /**
     * Only starts the ignore overlay; the decision is applied when the animation ends. The forced
     * block also arms the 500 ms watchdog.
     */
    fun ignoreCurrent() {
        adapter!!.notifyItemChanged(getPosition(), ItemUpdate.IGNORED)

        setInteractionsBlocked(true, 0, true)
    }

    val isImageListEmpty get() = images.isEmpty()

    /**
     * Opens every image, then marks them all saved in one update; the analytics event uses the
     * count taken before and fires when the update completes.
     */
    fun saveAll() {
        val size = images.size
        for (i in 0 until size) {
            activity.openImage(images[i])
        }

        collectRepository.updateDecisions(images, MediaProcessorDecision.SAVED).ignoreElements().subscribe {
            CollectManager.requireInstance().trackEvent(
                CollectEvent(
                    "collect",
                    "carousel",
                    "save_all",
                    size.toLong()
                )
            )
        }
    }

    /**
     * Same flow as ignoreCurrent with the save overlay; onSaveClicked runs when the animation
     * ends.
     */
    fun saveCurrent() {
        adapter!!.notifyItemChanged(getPosition(), ItemUpdate.SAVED)
        setInteractionsBlocked(true, 0, true)
    }

    /**
     * A positive delay re-enters later with delay 0 through an anonymous runnable that no later
     * call can cancel. A forced block, or any forced call while the bottom bar is missing, arms
     * the watchdog.
     */
    internal fun setInteractionsBlocked(blocked: Boolean, delay: Long, force: Boolean) {
        // Each call cancels a pending watchdog, so an unblock within 500 ms stops the forced
        // reset.
        handler.removeCallbacks(resetInteractionsRunnable)
        var forced = force && blocked
        if (delay > 0) {
            handler.postDelayed(object : Runnable {
                override fun run() {
                    setInteractionsBlocked(blocked, 0, force)
                }
            }, delay)
        } else {
            interactionsBlocked = blocked

            val bottomBar = activity.bottomBarContainer
            if (bottomBar != null) {
                ViewExtensions.setVisible(bottomBar, !blocked)
            } else {
                forced = forced || force
            }
        }

        if (forced) {
            handler.postDelayed(resetInteractionsRunnable, 500)
        }
    }

    /**
     * A newer request replaces a pending one, so only the last delay counts.
     */
    private fun recenterRecyclerView(time: Long) {
        handler.removeCallbacks(recenterRunnable)
        handler.postDelayed(recenterRunnable, time)
    }

    /**
     * Clamps to 0..itemCount - 1, using the adapter's count when there is one; an empty list gives
     * 0. With 4 items, -2 maps to 0 and 9 to 3.
     */
    private fun boundedPosition(position: Int): Int {
        val size = (if (adapter == null) images.size else adapter!!.itemCount) - 1
        return max(0, min(position, size))
    }


    /**
     * Change duration plus 100 ms, used to recenter after a change animation; needs a live
     * recycler view.
     */
    private val changeDuration: Long
        get() = recyclerView!!.itemAnimator!!.changeDuration + 100

    /**
     * Centres the item at position. Before the first measurement it jumps roughly, waits, and
     * repeats with measured true; after that it corrects by the centring shift and schedules a
     * recenter.
     */
    private fun scrollTo(position: Int, animate: Boolean, measured: Boolean) {
        if (isImageListEmpty) {
            return
        }
        val boundedPosition = boundedPosition(position)

        val containerWidth = recyclerView!!.width
        if (containerWidth == 0) {
            // recycler view might not be displayed yet, need to wait for initial view measurement
            recyclerView!!.scrollToPosition(boundedPosition)
            ViewUtil.waitForFirstMeasureMent(recyclerView, object : ViewUtil.MeasureMeantCallback {
                override fun onMeasured(targetView: View, width: Int, height: Int) {
                    scrollTo(boundedPosition, animate, true)
                }
            })
            return
        }

        val image = getImageAt(boundedPosition)
        val layout = computeLayout(this.adapter!!, image, bitmapCache.getCached(image))
        // Offset that centres the item; for example, 1080 px and an 864 px item give 108.
        val shift = (containerWidth - layout.width) / 2
        layout.recycle()
        if (measured) {
            // after the first measurement, move back by the shift to center the item
            recyclerView!!.scrollBy(-shift, 0)
        }

        // Unanimated and post-measurement scrolls jump straight to the centred offset; only an
        // animated call smooth-scrolls.
        if (!animate || measured) {
            layoutManager!!.scrollToPositionWithOffset(boundedPosition, shift)
        } else {
            recyclerView!!.smoothScrollToPosition(boundedPosition)
        }

        // 500 ms after a measurement. When animated, 80 ms per page but at least 200 ms, so five
        // pages give 400 ms. Otherwise 100 ms.
        recenterRecyclerView(if (measured) 500L else if (animate) max(200L, abs(getPosition() - boundedPosition) * 80L) else 100L)
    }

    companion object {
        private val DECELERATE_INTERPOLATOR: Interpolator = AccelerateDecelerateInterpolator()

        /**
         * Without a cached bitmap, only a load starts and the consumer continues. Otherwise the
         * rotation is animated, the view recenters after the change animation and an analytics
         * event is recorded.
         */
        @JvmStatic
        fun onImageRotated(fragment: CollectGalleryFragment, position: Int) {
            if (fragment.adapter != null) {
                val image = fragment.images[fragment.boundedPosition(position)]
                val bitmap = fragment.bitmapCache.getCached(image)
                if (bitmap == null) {
                    val disposable = fragment.bitmapCache.loadBitmapAsync(image)
                            .subscribe(ThumbnailLoadedConsumer(fragment, position), RxDefaults.ERROR_CONSUMER, RxDefaults.EMPTY_ACTION)

                    fragment.disposables!!.add(disposable)
                } else {
                    fragment.adapter!!.notifyItemChanged(position, ItemUpdate.IMAGE_ROTATED)
                    fragment.recenterRecyclerView(fragment.changeDuration)
                    fragment.activity.updateImagePosition(position)

                    // A non-screenshot image whose mode is neither PHOTO nor DOCUMENT throws here.
                    CollectManager.requireInstance().trackEvent(CollectEvent(
                            "collect",
                            "rotate_item",
                            when {
                                image.isScreenshot -> "screenshot"
                                image.mode == CollectImageMode.PHOTO -> "original"
                                image.mode == CollectImageMode.DOCUMENT -> "cleaned"
                                else -> throw IllegalStateException("not implemented")
                            },
                            image.rotation.toLong()))
                }
            }
        }

        /**
         * previousSize is the change in item count. Items that became or stopped being first or
         * last need rebinding, since only they get centring margins. For example, 5 growing to 6
         * rebinds 0, 1, 5 and 4; bigger jumps rebind all.
         */
        internal fun refreshAfterChange(fragment: CollectGalleryFragment, previousSize: Int) {
            if (fragment.recyclerView == null || fragment.isImageListEmpty) {
                return
            }
            val listAdapter = fragment.adapter
            if (fragment.images.size == 1) {
                listAdapter!!.notifyItemChanged(0)
            } else if (previousSize == 0) {
                listAdapter!!.notifyItemChanged(0)
                listAdapter.notifyItemChanged(1)
            } else if (previousSize == 1 || previousSize == -1) {
                listAdapter!!.notifyItemChanged(0)
                listAdapter.notifyItemChanged(1)
                listAdapter.notifyItemChanged(fragment.images.size - 1)
                listAdapter.notifyItemChanged(fragment.images.size - 2)
            } else {
                listAdapter!!.notifyItemRangeChanged(0, fragment.images.size)
            }

            centerItem(fragment.centerScroller, fragment.getPosition(), 0, true)

            // The recenter and PositionUpdateRunnable wait for both the change and remove
            // animations.
            val time = fragment.changeDuration + fragment.recyclerView!!.itemAnimator!!.removeDuration
            fragment.recenterRecyclerView(time)
            fragment.handler.postDelayed(PositionUpdateRunnable(fragment), time)
        }

        internal fun scrollToPositionAnimated(fragment: CollectGalleryFragment, position: Int, animated: Boolean) {
            fragment.scrollTo(position, animated, false)
        }

        /**
         * Opens the image before recording SAVED; ImageSavedConsumer runs on the main thread. A
         * position of -1 clamps to the first image.
         */
        internal fun onSaveClicked(fragment: CollectGalleryFragment, position: Int) {
            if (!fragment.images.isEmpty()) {
                val image = fragment.images[fragment.boundedPosition(position)]
                fragment.activity.openImage(image)

                fragment.collectRepository.setImageDecision(image, MediaProcessorDecision.SAVED)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ImageSavedConsumer(fragment), RxDefaults.ERROR_CONSUMER, RxDefaults.EMPTY_ACTION)
            }
        }

        /**
         * Uses the current page, not a holder position; without observeOn the consumer runs on the
         * thread the repository emits on.
         */
        internal fun onIgnoreClicked(fragment: CollectGalleryFragment) {
            if (!fragment.images.isEmpty()) {
                val image = fragment.getImageAt(fragment.getPosition())
                fragment.collectRepository.setImageDecision(image, MediaProcessorDecision.IGNORED)
                        .subscribe(ImageIgnoredConsumer(fragment), RxDefaults.ERROR_CONSUMER, RxDefaults.EMPTY_ACTION)
            }
        }

        /**
         * Opens the clamped image full screen with request code 539, which onActivityResult
         * matches. With an anchor it scales up from the anchor's bounds; with no items it only
         * logs a warning.
         */
        internal fun launchFullscreen(fragment: CollectGalleryFragment, position: Int, anchorView: View?) {
            if (fragment.adapter!!.itemCount > 0) {
                val activity = fragment.activity
                val boundedPosition = fragment.boundedPosition(position)
                val imageId = fragment.getImageAt(boundedPosition).id
                val intent = Intent(
                    activity,
                    CollectGalleryFullScreenActivity::class.java
                )
                intent.putExtra(
                    "EXTRA_IMAGE_ID",
                    imageId
                )
                Injector.Companion.get(fragment.activity)
                AccountUtils.switchAccountForIntent(fragment.activity.intent, intent)
                if (anchorView != null) {
                    val o = ActivityOptionsCompat.makeScaleUpAnimation(anchorView,
                            0,
                            0,
                            anchorView.width,
                            anchorView.height)
                    fragment.activity.startActivityForResult(intent, 539, o.toBundle())
                } else {
                    fragment.activity.startActivityForResult(intent, 539)
                }
            } else {
                Logger2.warn("Trying to launch fullscreen gallery without available images")
            }
        }

        /**
         * Without a cached bitmap, it loads one at the activity's target size and
         * PreviewLoadedConsumer continues. Otherwise it rebinds with MODE_CHANGED and recenters
         * after the change animation. No analytics event is sent.
         */
        @JvmStatic
        fun onModeChanged(fragment: CollectGalleryFragment, position: Int) {
            if (fragment.adapter != null) {
                val image = fragment.images[fragment.boundedPosition(position)]
                val bitmap = fragment.bitmapCache.getCached(image)
                if (bitmap == null) {
                    val bitmapSize = fragment.activity.getTargetBitmapSize(image)

                    val disposable = fragment.bitmapCache.loadBitmapAsync(image, bitmapSize.width, bitmapSize.height)
                            .subscribe(PreviewLoadedConsumer(fragment, position), RxDefaults.ERROR_CONSUMER, RxDefaults.EMPTY_ACTION)

                    fragment.disposables!!.add(disposable)
                } else {
                    fragment.adapter!!.notifyItemChanged(position, ItemUpdate.MODE_CHANGED)
                    fragment.recenterRecyclerView(fragment.changeDuration)
                    fragment.activity.updateImagePosition(position)
                }
            }
        }

        /**
         * Passes no size, so computeLayoutFor falls back to the cache's peeked size or fills the
         * container; the caller must recycle the result.
         */
        internal fun computeLayout(
            adapter: GalleryAdapter,
            image: CollectImage,
            bitmap: Bitmap?
        ): ItemLayout {
            return adapter.computeLayoutFor(image, bitmap, null)
        }

        /**
         * Always centres immediately, never deferred.
         */
        private fun centerItem(scroller: CenterScroller, position: Int, scrollDistance: Int, smoothScroll: Boolean) {
            scroller.centerItemAt(position, scrollDistance, smoothScroll, false)
        }
    }
}
