/*
 * Processes content uris one at a time. Each uri is read, downscaled, run through PageCam and
 * converted from PDF when needed. Its original and processed bytes are then written to the image
 * directory, filtered and recorded in the store. Public calls return Rx types that do their work
 * on the scheduler from schedulerProvider and deliver results on the io scheduler. Items are
 * linked to their files only through file names built from the item's name, hash, a StorageSuffix
 * and an extension.
 */
package com.evernote.android.media.processor

import android.content.Context
import android.net.Uri
import android.util.Log
import com.evernote.android.edam.EdamClients
import imaging.BytesConverter as BitmapHelper
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.security.MessageDigest

class MediaProcessor(
    val context: Context,
    private val imageDir: File = File(context.filesDir, "collect_media_processor"),
    private val pathResolver: UriKeyMapper = FilePathResolver(context),
    val schedulerProvider: MediaProcessorWorker = MediaProcessorWorker2,
    val processorFilter: (Uri, MediaProcessorItem) -> Boolean = AcceptAllUriItemFilter,
    val screenshotDetector: (Uri) -> Boolean = RejectAllUriFilter
) {
    /**
     * Created on first access, so constructing the processor does not touch storage.
     */
    internal val store: MediaProcessorStorage by lazy(LazyStorageFunction(this))

    /**
     * The constructor throws IOException when the directory is missing and cannot be created.
     */
    init {
        if (!imageDir.exists()) {
            if (!imageDir.mkdirs()) throw IOException("couldn't create storage dir")
        }
    }

    // Drops every item whose files are not all present in the image directory.
    internal fun removeIncompleteItems(storage: MediaProcessorStorage) {
        // A null listing also counts as incomplete; an item is kept only when its match count
        // equals the number of StorageSuffix values.
        storage.getItems().forEach { item ->
            val files = imageDir.listFiles(ItemFileFilter(item))
            if (files == null || files.size != StorageSuffix.values().size) {
                storage.removeItem(item)
            }
        }
    }

    internal fun createItem(
        uri: Uri,
        originalData: ByteArray,
        newData: ByteArray,
        tile: String?,
        isScreenshot: Boolean
    ): MediaProcessorItem {
        // The hash covers only the original bytes, so the same source image always yields the same
        // hash.
        val messageDigest = MessageDigest.getInstance("MD5")
        val hash = EdamClients.hashToHex(messageDigest.digest(originalData))

        // An existing file for the uri holds the name to reuse; otherwise the hash is the name.
        val file = File(pathResolver.toKey(uri).orEmpty())
        val name = if (file.exists()) {
            file.readText()
        } else {
            hash
        }
        val imageTypeOld = BitmapHelper.fromBytes(originalData).imageWrapper.format
        val imageTypeNew = BitmapHelper.fromBytes(newData).imageWrapper.format

        // Names join name, hash, suffix and extension; with no resolved file the name is the hash
        // itself, so hash ab12 gives ab12ab12 followed by the suffix and extension.
        val imageFileOld = File(
            imageDir,
            "$name$hash${StorageSuffix.ORIGINAL.suffix}${imageTypeOld.extension}"
        )
        imageFileOld.writeBytes(originalData)
        val imageFileNew = File(
            imageDir,
            "$name$hash${StorageSuffix.NEW.suffix}${imageTypeNew.extension}"
        )
        imageFileNew.writeBytes(newData)
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "Process uri $uri created files new ${imageFileNew.absolutePath} old ${imageFileOld.absolutePath}")
        }

        return MediaProcessorItem(
            store.nextImageId(),
            name,
            hash,
            tile,
            isScreenshot
        )
    }

    private fun getNonBlockingScheduler(): Scheduler = Schedulers.io()

    private val scheduler: Scheduler
        get() = schedulerProvider.scheduler

    /**
     * PDF conversion and every later step run on the worker scheduler. onErrorReturn turns any
     * upstream failure into one element from ProcessErrorFunction, so a bad uri yields a list
     * instead of an error. doOnEvent runs RemoveUriConsumer after both success and error.
     */
    private fun processUri(uri: Uri): Single<List<MediaProcessorItem>> {
        return Single.fromCallable(ReadUriCallable(this, uri))
            .map(ImageDownscaler(this))
            .flatMap(PageCamMapper(uri))
            .observeOn(scheduler)
            .map(PdfConvertMapper(uri))
            .map(ItemCreateMapper(this, uri))
            .flatMapObservable(ValidationMapper(this, uri))
            .observeOn(scheduler)
            .map(ProcessUriFunction(this, uri))
            .onErrorReturn(ProcessErrorFunction(uri))
            .toList()
            .doOnEvent(RemoveUriConsumer(this, uri))
    }

    data class ProgressUpdate(
        val progress: Float,
        val items: List<MediaProcessorItem>,
        val didItemsChange: Boolean
    )

    fun enqueueUris(uris: List<Uri>): Completable {
        return Completable.fromAction { store.addUris(uris) }
            .subscribeOn(scheduler)
            .observeOn(getNonBlockingScheduler())
    }

    /**
     * Clears the queued uris in the store and starts no processing itself.
     */
    fun startProcessing(): Completable {
        return Completable.fromAction { store.clearUris() }
            .subscribeOn(scheduler)
            .observeOn(getNonBlockingScheduler())
    }

    fun clearStore(): Completable {
        return Completable.fromAction { store.clear() }
            .subscribeOn(scheduler)
            .observeOn(getNonBlockingScheduler())
    }

    /**
     * Returns the first file matching item name, hash and suffix; first throws
     * NoSuchElementException when nothing matches.
     */
    fun getItemFile(item: MediaProcessorItem, type: StorageSuffix): File {
        return imageDir.listFiles(
            ItemTypeFileFilter(
                item,
                type
            )
        ).first()
    }

    fun observeItems(): Single<List<MediaProcessorItem>> {
        return Single
            .fromCallable { store.getItems() }
            .subscribeOn(scheduler)
            .observeOn(getNonBlockingScheduler())
    }

    /**
     * An empty list emits a single update with progress 1 and the current items, then completes.
     */
    fun processUris(uris: List<Uri>): Observable<ProgressUpdate> {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "Start processing uris ${uris.size}")
        }
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "Using PageCam version v.5.9.05, revision 501202e2")
        }
        if (uris.isEmpty()) {
            return Observable.fromCallable { ProgressUpdate(1f, store.getItems(), false) }
                .subscribeOn(scheduler)
        }

        val count = uris.size
        var done = 0
        return Observable.fromIterable(uris)
            .subscribeOn(scheduler)
            .flatMap({ uri -> this.processUri(uri).toObservable() }, 1)
            .map { batch ->
                val didNewItems = batch.any { it.isValid }
                done += 1
                // Progress is done over count, so 4 uris give 0.25, 0.5, 0.75 and 1.0;
                // didItemsChange is true when the batch holds any valid item.
                ProgressUpdate(done / count.toFloat(), store.getItems(), didNewItems)
            }.observeOn(getNonBlockingScheduler())
    }

    fun processPendingUris(): Observable<ProgressUpdate> {
        // Reads the stored uri queue on the worker scheduler and passes the whole list to
        // processUris.
        return Single.fromCallable { store.getUris() }
            .subscribeOn(scheduler)
            .flatMapObservable(::processUris)
    }

    fun cleanUpItems(): Completable {
        return Completable.fromAction { removeIncompleteItems(store) }
            .subscribeOn(scheduler)
            .onErrorComplete()
            .observeOn(getNonBlockingScheduler())
    }

    fun removeItem(item: MediaProcessorItem): Completable {
        return Completable.fromAction { store.removeItem(item) }
            .subscribeOn(scheduler)
            .observeOn(getNonBlockingScheduler())
    }

    fun updateItem(item: MediaProcessorItem): Completable {
        return Completable.fromAction { store.updateItem(item) }
            .subscribeOn(scheduler)
            .observeOn(getNonBlockingScheduler())
    }

    /**
     * Narrows ItemFileFilter's rule to files that also contain the given suffix.
     */
    private class ItemTypeFileFilter(private val item: MediaProcessorItem, private val type: StorageSuffix) : FileFilter {
        override fun accept(file: File): Boolean {
            return file.name.startsWith(item.name) &&
                file.name.contains(item.hash) &&
                file.name.contains(type.suffix)
        }
    }
}
