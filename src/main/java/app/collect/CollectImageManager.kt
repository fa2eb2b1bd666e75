/*
 * Keeps an in-memory list of collected images built from media processor items, and publishes
 * every change to it through a relay that always holds the latest state. Each public method that
 * reads or changes the list first checks whether it is on the main looper. If not, it wraps the
 * same work in a Callable, subscribes it on the main thread and blocks with blockingGet, so the
 * caller's thread waits until the main thread has run it. Decision changes are written through the
 * MediaProcessor first, and the list is changed only after that write completes.
 */
package app.collect

import android.content.Context
import android.os.Looper
import android.text.format.DateFormat
import androidx.annotation.VisibleForTesting
import app.util2.Utils.Companion.getImageById
import com.evernote.android.collect.CollectStorage
import com.evernote.android.collect.image.CollectImageMode
import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.MediaProcessorDecision
import com.evernote.android.media.processor.MediaProcessorItem
import com.evernote.android.plurals.PluralFormatterProvider
import com.jakewharton.rxrelay2.BehaviorRelay
import com.obnevio.evertask.R
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import imaging.BytesConverter
import io.reactivex.internal.operators.completable.CompletableMergeIterable
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import io.reactivex.internal.operators.observable.ObservableFromIterable
import services.ServiceLocator
import logging.Logger2
import io.reactivex.plugins.RxJavaPlugins as ErrorHandlers
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable as Observable2
import io.reactivex.android.schedulers.AndroidSchedulers
import functionutils.RxDefaults
import io.reactivex.schedulers.Schedulers as IoSchedulers
import java.util.ArrayList
import java.util.Date
import java.util.EnumMap
import java.util.concurrent.Callable

class CollectImageManager constructor(
    private val context: Context,
    private val mediaProcessor: MediaProcessor,
    initialItems: List<MediaProcessorItem>,
    private val storage: CollectStorage
) {

    /**
     * Placeholder titles that mark an image with no real title; toCollectImage assigns them and
     * resolveTitle swaps them for a dated default.
     */
    private val ghostNoteTitle = context.getString(R.string.collect_note_title_ghost)
    private val ghostScreenshotTitle = context.getString(R.string.collect_screenshot_title_ghost)

    /**
     * Every known image, whatever its decision; list indexes reported in ImageDeleted and
     * ImageUpdated refer to this list.
     */
    private val images: MutableList<CollectImage> = ArrayList()

    /**
     * Derived list of only the ACTIVE images; it is rebuilt as a new list after each change and
     * never mutated in place, so a reference handed out keeps its old contents.
     */
    private var activeImages: List<CollectImage>

    private val imagesRelay: BehaviorRelay<ImagesChange>

    init {
        // Initial items get default titles, PHOTO mode and empty rotation maps, because no earlier
        // CollectImage exists to copy them from.
        images.addAll(initialItems.map { it.toCollectImage() })
        activeImages = filterActiveImages()
        // Seeding the BehaviorRelay with the starting active list means any subscriber immediately
        // receives the current state, even before the first change.
        imagesRelay = BehaviorRelay.createDefault(ImagesChange.ImagesChanged(activeImages))

        // Internal subscriber that only logs each change kind; it keeps no state and does not
        // affect what other subscribers receive.
        imagesRelay.subscribe(Consumer { change ->
            when (change) {
                is ImagesChange.ImagesChanged -> {
                    if (Logger2.instance.isLoggable(3, null)) {
                        Logger2.instance.log(3, null, null, "onImagesChanged ${change.allImages.size}")
                    }
                }
                is ImagesChange.ImageAdded -> {
                    if (Logger2.instance.isLoggable(3, null)) {
                        Logger2.instance.log(3, null, null, "onImageAdded ${change.image}, index ${change.position}, " +
                                "undoDelete ${change.isUndoDelete}")
                    }
                }
                is ImagesChange.ImageUpdated -> {
                    if (Logger2.instance.isLoggable(3, null)) {
                        Logger2.instance.log(3, null, null, "onImageUpdated ${change.image}, index ${change.position}, " +
                                "changed fields ${change.changedFields.joinToString()}")
                    }
                }
                is ImagesChange.ImageDeleted -> {
                    if (Logger2.instance.isLoggable(3, null)) {
                        Logger2.instance.log(3, null, null, "onImageDeleted ${change.image}, index ${change.position}")
                    }
                }
            }
        }, RxDefaults.ON_ERROR_MISSING, RxDefaults.EMPTY_ACTION, RxDefaults.emptyConsumer())
    }

    private fun refreshActiveImages() {
        activeImages = filterActiveImages()
    }

    /**
     * filter already returns a fresh list, so the result never aliases images.
     */
    private fun filterActiveImages(): List<CollectImage> {
        return images
            .filter { image ->
                image.item.decision == MediaProcessorDecision.ACTIVE
            }
            .toList()
    }

    /**
     * Sets one decision on many images and emits those images once every processor update has
     * completed and the list has been reloaded.
     */
    fun updateDecisions(images: List<CollectImage>,
                        decision: MediaProcessorDecision): Observable2<CollectImage> {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Keeps only inputs whose id matches a stored image with a different decision; for
            // example, with three inputs where one is already SAVED and one has an unknown id, a
            // SAVED call keeps just one.
            val filteredCollectImages = images.filter { image ->
                this.images.find { originalImage ->
                    image.id == originalImage.id
                            && originalImage.item.decision != decision
                } != null
            }

            when (decision) {
                MediaProcessorDecision.SAVED,
                MediaProcessorDecision.IGNORED -> {
                    // The review counter drops by the number of images kept, at call time, before
                    // any update is subscribed.
                    storage.newImagesToReviewCount = storage.newImagesToReviewCount - filteredCollectImages.size
                }
                else -> {
                }
            }

            // Each kept image becomes one updateItem Completable for its item copied with the new
            // decision.
            val updateCompletables = filteredCollectImages
                .map { image ->
                    val updatedMediaItem = image.item.copy(decision = decision)
                    updatedMediaItem.toCollectImage(image.title, image.imageMode, image.imageRotations)
                    mediaProcessor.updateItem(updatedMediaItem)
                }

            // The updates run merged in parallel; the reload then rebuilds the whole list and
            // emits ImagesChanged, and finally the caller's own image instances are emitted. With
            // no kept images the merge completes at once and a reload still happens.
            return ErrorHandlers.onAssembly(CompletableMergeIterable(updateCompletables))
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(reloadImages())
                .andThen(ErrorHandlers.onAssembly(ObservableFromIterable(filteredCollectImages)))
        } else {
            // Same work as the main-thread branch, run on the main thread; blockingGet returns the
            // assembled Observable, which the caller still has to subscribe.
            return ErrorHandlers.onAssembly(MaybeFromCallable(Callable {
                val filteredCollectImages = images.filter { image ->
                    this.images.find { originalImage ->
                        image.id == originalImage.id
                                && originalImage.item.decision != decision
                    } != null
                }

                when (decision) {
                    MediaProcessorDecision.SAVED,
                    MediaProcessorDecision.IGNORED -> {
                        storage.newImagesToReviewCount = storage.newImagesToReviewCount - filteredCollectImages.size
                    }
                    else -> {
                    }
                }

                val updateCompletables = filteredCollectImages
                    .map { image ->
                        val updatedMediaItem = image.item.copy(decision = decision)
                        updatedMediaItem.toCollectImage(image.title, image.imageMode, image.imageRotations)
                        mediaProcessor.updateItem(updatedMediaItem)
                    }

                ErrorHandlers.onAssembly(CompletableMergeIterable(updateCompletables))
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(reloadImages())
                    .andThen(ErrorHandlers.onAssembly(ObservableFromIterable(filteredCollectImages)))
            }))
                .subscribeOn(AndroidSchedulers.mainThread())
                .blockingGet()
        }
    }

    /**
     * Attempts to set the decision for the collect image.
     * Upon successful completion, will notify observers with ImagesChange.ImageAdded (for ACTIVE) or
     * ImagesChange.ImageDeleted, along with the new active image list.
     */
    fun setImageDecision(image: CollectImage, decision: MediaProcessorDecision): Maybe<CollectImage> {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val idx = images.indexOf(image)
            // An image not found by equality in the full list yields an empty Maybe without
            // touching the processor or the counter.
            if (idx < 0) {
                return Maybe.empty()
            } else {
                val originalMediaItem = image.item

                // Setting the decision an image already has is a no-op and falls through to the
                // empty Maybe.
                if (originalMediaItem.decision != decision) {

                    when (decision) {
                        MediaProcessorDecision.SAVED,
                        MediaProcessorDecision.IGNORED -> {
                            // The counter is decremented when the Maybe is built, not when the
                            // update later succeeds.
                            storage.decrementNewImagesToReviewCount()
                        }
                        else -> {
                        }
                    }

                    val updatedMediaItem = originalMediaItem.copy(decision = decision)
                    // Deferred list update; because it follows updateItem with andThen, it runs
                    // only after the processor write completes, and subscribeOn keeps the list
                    // change on the main thread.
                    val updatedImageMaybe = ErrorHandlers.onAssembly(MaybeFromCallable(Callable {
                        val newCollectImage = updatedMediaItem.toCollectImage(image.title, image.imageMode, image.imageRotations)
                        images[idx] = newCollectImage
                        refreshActiveImages()
                        // Back to ACTIVE is reported as an undo-delete add at its new active-list
                        // position; any other decision is reported as a deletion carrying the old
                        // image and its index in the full list.
                        when (decision) {
                            MediaProcessorDecision.ACTIVE -> imagesRelay.accept(
                                ImagesChange.ImageAdded(newCollectImage,
                                    activeImages.indexOf(newCollectImage),
                                    isUndoDelete = true,
                                    allImages = activeImages))

                            else -> imagesRelay.accept(ImagesChange.ImageDeleted(
                                image,
                                idx,
                                allImages = activeImages
                            ))
                        }

                        newCollectImage
                    })).subscribeOn(AndroidSchedulers.mainThread())

                    return mediaProcessor
                        .updateItem(updatedMediaItem)
                        .observeOn(AndroidSchedulers.mainThread())
                        .andThen(updatedImageMaybe)
                        .onErrorComplete(Predicate { throwable ->
                            Logger2.instance.logThrowable(6, null, throwable, null)
                            // Any processor or list error is logged and turned into completion, so
                            // callers get an empty Maybe rather than an error.
                            true
                        })

                }

                return Maybe.empty()
            }
        } else {
            // The callable repeats the main-thread logic; blockingGet hands back its Maybe without
            // subscribing to it.
            val callable = DecisionUpdateCallable(image, decision)
            return ErrorHandlers.onAssembly(MaybeFromCallable(callable))
                .subscribeOn(AndroidSchedulers.mainThread())
                .blockingGet()
        }
    }

    /**
     * Appends an item to the end of the full list and notifies subscribers immediately, without
     * writing anything through the processor.
     */
    fun addImage(item: MediaProcessorItem): CollectImage {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val newCollectImage = item.toCollectImage()
            images.add(newCollectImage)
            activeImages = filterActiveImages()
            // If the new image is not ACTIVE, indexOf returns -1, so the ImageAdded position is -1
            // while allImages is unchanged.
            imagesRelay.accept(ImagesChange.ImageAdded(newCollectImage, activeImages.indexOf(
                newCollectImage
            ), isUndoDelete = false, allImages = activeImages))
            return newCollectImage
        } else {
            // Same append run on the main thread so the list is only mutated there.
            val callable = Callable<CollectImage> {
                val newCollectImage = item.toCollectImage()
                images.add(newCollectImage)
                refreshActiveImages()
                imagesRelay.accept(ImagesChange.ImageAdded(newCollectImage, activeImages.indexOf(
                    newCollectImage
                ), isUndoDelete = false, allImages = activeImages))
                newCollectImage
            }
            return ErrorHandlers.onAssembly(MaybeFromCallable(callable))
                .subscribeOn(AndroidSchedulers.mainThread())
                .blockingGet()
        }
    }

    /**
     * Reads the file stored for the item in the representation chosen by the image's current mode
     * and wraps its bytes.
     */
    fun loadImageData(image: CollectImage): BytesConverter? {
        try {
            val mediaProcessorItem = image.item
            val imageData = mediaProcessor.getItemFile(mediaProcessorItem, image.imageMode.processorItemType).readBytes()
            return BytesConverter.fromBytes(imageData)
        } catch (e: Exception) {
            // Any failure, from opening the file to converting the bytes, is logged and reported
            // as a null result.
            Logger2.instance.logThrowable(6, null, e, null)
        }

        return null
    }

    /**
     * Returns the stored title unless it is the placeholder for the image's kind, in which case a
     * default title with today's date is built.
     */
    fun resolveTitle(collectImage: CollectImage): String {
        val noteTitle = collectImage.title
        // A note carrying the screenshot placeholder, or a screenshot carrying the note
        // placeholder, is not treated as untitled and keeps that text.
        if ((!collectImage.isScreenshot && ghostNoteTitle == noteTitle) || (collectImage.isScreenshot && ghostScreenshotTitle == noteTitle)) {
            val defaultTitle: String
            // The date uses the device's short date format and the current time, so the same image
            // can resolve to different titles on different days.
            val date = DateFormat.getDateFormat(context).format(Date())
            val pluralFormatter = ServiceLocator.ViewModelLocatorHolder.getComponent(context, PluralFormatterProvider::class.java).getFormatter()
            // Notes format a resource id directly; screenshots load their format string first;
            // both fill the DATE placeholder with the date.
            if (ghostNoteTitle == noteTitle) {
                defaultTitle = pluralFormatter.format(R.string.collect_note_title_default_title, "DATE", date)
            } else {
                val titleFormat = context.getString(R.string.collect_screenshot_title_default_title)
                defaultTitle = pluralFormatter.format(titleFormat, "DATE", date)
            }
            return defaultTitle
        }
        return noteTitle
    }

    /**
     * Looks up an image by passing the position to getImageById over the full list.
     */
    fun getImageAt(position: Int): CollectImage? {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return getImageById(images, position)
        } else {
            // A null result from the callable makes the Maybe complete empty, so blockingGet
            // returns null to the caller.
            val callable = Callable<CollectImage?> { getImageById(images, position) }
            return ErrorHandlers.onAssembly(MaybeFromCallable(callable))
                .subscribeOn(AndroidSchedulers.mainThread())
                .blockingGet()
        }
    }

    /**
     * Returns the current active snapshot; later changes replace the field rather than alter the
     * returned list.
     */
    fun getActiveImagesList(): List<CollectImage> {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return activeImages
        } else {
            val callable = Callable<List<CollectImage>> { activeImages }
            return ErrorHandlers.onAssembly(MaybeFromCallable(callable))
                .subscribeOn(AndroidSchedulers.mainThread())
                .blockingGet()
        }
    }

    /**
     * Exposes the relay as a read-only Observable; new subscribers first get the latest change
     * held by the relay.
     */
    fun getImagesObservable(): Observable2<ImagesChange> {
        return imagesRelay
    }

    /**
     * Rebuilds the whole list from the processor: cleanUpItems runs first, then the current items
     * are read on the io scheduler.
     */
    fun reloadImages(): Completable {
        return mediaProcessor
                .cleanUpItems()
                .andThen(mediaProcessor.observeItems())
                .subscribeOn(IoSchedulers.io())
                .flattenAsObservable(Function { it })
                .map(Function { item ->
                    val collectImage = getImageById(images, item.id)
                    // An item whose id matches an existing image keeps that image's title, mode
                    // and rotations; new items get the defaults.
                    if (collectImage != null) {
                        item.toCollectImage(collectImage.title, collectImage.imageMode, collectImage.imageRotations)
                    } else {
                        item.toCollectImage()
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { list ->
                    images.clear()
                    // The list is replaced on the main thread, and ImagesChanged carries the new
                    // active list so subscribers can redraw everything.
                    images.addAll(list)
                    refreshActiveImages()
                    imagesRelay.accept(ImagesChange.ImagesChanged(activeImages))
                }
                .ignoreElement()
                .onErrorComplete(Predicate { throwable ->
                    Logger2.instance.logThrowable(6, null, throwable, null)
                    // Errors are logged and swallowed, so the returned Completable always
                    // completes and the previous list stays as it was.
                    true
                })
    }

    /**
     * Converts a `MediaProcessorItem` into a `CollectImage`
     * @param title A possibly null title. If so, a default title will be used instead.
     */
    @VisibleForTesting
    fun MediaProcessorItem.toCollectImage(title: String? = this.title,
                                                  imageMode: CollectImageMode = CollectImageMode.PHOTO,
                                                  imageRotations: MutableMap<CollectImageMode, Int> = EnumMap(CollectImageMode::class.java)): CollectImage {
        // A null title is replaced by the placeholder for the item's kind, which resolveTitle
        // later recognises; the manager itself is passed into each CollectImage.
        return CollectImage(this, this@CollectImageManager,
            title ?: if (isScreenshot) ghostScreenshotTitle else ghostNoteTitle,
            imageMode,
            isScreenshot,
            imageRotations)
    }

    /**
     * Replaces a stored image with an updated copy and returns whether it was found; notify false
     * changes the list and the active snapshot without any relay event.
     */
    fun updateImage(image: CollectImage, notify: Boolean, changedFields: Set<CollectImage.Key<*>>): Boolean {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (Logger2.instance.isLoggable(3, null)) {
                Logger2.instance.log(3, null, null, "updateImage start - image $image, fields "
                        + changedFields.toTypedArray().contentToString())
            }

            // Lookup is by equality, so the updated instance must still equal the stored one for
            // the replacement to happen.
            val idx = images.indexOf(image)
            if (idx >= 0) {
                images[idx] = image
                activeImages = filterActiveImages()
                if (notify) {
                    // The reported index is the position in the full list, not in the active list.
                    imagesRelay.accept(ImagesChange.ImageUpdated(image, idx, changedFields, activeImages))
                }

                if (Logger2.instance.isLoggable(3, null)) {
                    Logger2.instance.log(3, null, null, "updateImage finished - image $image")
                }

                return true
            } else {
                if (Logger2.instance.isLoggable(3, null)) {
                    Logger2.instance.log(3, null, null, "updateImage cancel - image $image, index $idx")
                }

                return false
            }
        } else {
            // Same replacement run on the main thread; the Boolean comes back through blockingGet.
            val callable = Callable<Boolean> {
                if (Logger2.instance.isLoggable(3, null)) {
                    Logger2.instance.log(3, null, null, "updateImage start - image $image, fields "
                            + changedFields.toTypedArray().contentToString())
                }

                val idx = images.indexOf(image)
                if (idx >= 0) {
                    images[idx] = image
                    refreshActiveImages()
                    if (notify) {
                        imagesRelay.accept(ImagesChange.ImageUpdated(image, idx, changedFields, activeImages))
                    }

                    if (Logger2.instance.isLoggable(3, null)) {
                        Logger2.instance.log(3, null, null, "updateImage finished - image $image")
                    }
                    true
                } else {
                    if (Logger2.instance.isLoggable(3, null)) {
                        Logger2.instance.log(3, null, null, "updateImage cancel - image $image, index $idx")
                    }

                    false
                }
            }

            return ErrorHandlers.onAssembly(MaybeFromCallable(callable))
                .subscribeOn(AndroidSchedulers.mainThread())
                .blockingGet()
        }
    }

    /**
     * Carries the image and decision into the main thread for setImageDecision when it is called
     * from another thread.
     */
    private inner class DecisionUpdateCallable : Callable<Maybe<CollectImage>> {

        private val image: CollectImage
        private val decision: MediaProcessorDecision

        constructor(image: CollectImage, decision: MediaProcessorDecision) {
            this.image = image
            this.decision = decision
        }

        /**
         * Repeats setImageDecision's main-thread checks: not found or same decision gives an empty
         * Maybe, SAVED or IGNORED decrements the review counter at once.
         */
        override fun call(): Maybe<CollectImage> {
            val idx = images.indexOf(image)
            if (idx < 0) {
                return Maybe.empty()
            } else {
                val originalMediaItem = image.item

                if (originalMediaItem.decision != decision) {

                    when (decision) {
                        MediaProcessorDecision.SAVED,
                        MediaProcessorDecision.IGNORED -> {
                            storage.decrementNewImagesToReviewCount()
                        }
                        else -> {
                        }
                    }

                    val updatedMediaItem = originalMediaItem.copy(decision = decision)
                    // only delivered once the update completes successfully
                    val updatedImageMaybe = ErrorHandlers.onAssembly(MaybeFromCallable(Callable {
                        val newCollectImage = updatedMediaItem.toCollectImage(image.title, image.imageMode, image.imageRotations)
                        images[idx] = newCollectImage
                        refreshActiveImages()
                        when (decision) {
                            MediaProcessorDecision.ACTIVE -> imagesRelay.accept(
                                ImagesChange.ImageAdded(newCollectImage,
                                    activeImages.indexOf(newCollectImage),
                                    isUndoDelete = true,
                                    allImages = activeImages))

                            else -> imagesRelay.accept(ImagesChange.ImageDeleted(
                                image,
                                idx,
                                allImages = activeImages
                            ))
                        }

                        newCollectImage
                    })).subscribeOn(AndroidSchedulers.mainThread())

                    // The processor write comes first; on error the chain logs and completes
                    // empty, leaving the list and relay untouched.
                    return mediaProcessor
                        .updateItem(updatedMediaItem)
                        .observeOn(AndroidSchedulers.mainThread())
                        .andThen(updatedImageMaybe)
                        .onErrorComplete(Predicate { throwable ->
                            Logger2.instance.logThrowable(6, null, throwable, null)
                            true
                        })

                }

                return Maybe.empty()
            }
        }
    }
}
