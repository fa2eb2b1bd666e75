/*
 * Runs one background worker that takes queued web-clip notes, loads each note's draft, turns its
 * image URLs into local files by downloading or decoding them, and hands the resulting attachments
 * to the draft to finalize. start() guards the worker with an atomic running flag and a
 * moreRequested flag, so a call that arrives while the worker runs leads to one more repository
 * query rather than a second thread. The worker handles one ClipTask at a time. Each task ends in
 * finalizeClip, saveFailedClip or a retry bump, and the worker then blocks on the shared lock
 * until the FinalizeCallback fires or 60 seconds pass. downloadClipImages blocks on its own local
 * lock until every URL is accounted for, then builds the URL-to-Attachment map from files on disk.
 */
package com.obnevio.clipper

import android.content.Context
import android.net.Uri
import android.util.Log
import com.evernote.client.BaseAccount
import com.evernote.client.SyncService
import com.evernote.clipper.ClipTask
import com.evernote.note.composer.Attachment
import com.evernote.util.FileUtils2
import com.obnevio.clipper.WebViewClipper.ClipMode
import com.obnevio.mindmap.logError
import com.obnevio.utils.DataUri as DataUriUtils
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Process-wide singleton reached through getInstance(). Account, context and mode are overwritten
 * on every successful start(), so the latest caller's values apply to the next thread.
 */
internal class WebClipImageDownloadManager private constructor() : AnkoLogger {

    /**
     * Created on the first non-data-URI download and then shared by all later downloads.
     */
    private val clipHelper: Lazy<WebClipImageLoader> = lazy { WebClipImageLoader() }
    /**
     * Account and context are lateinit and are assigned in start() before the thread starts. The
     * worker, including its restart in finally, reads them.
     */
    private lateinit var mAccount: BaseAccount
    private lateinit var mContext: Context
    /**
     * In ARTICLE mode downloadClipImages accepts partial results instead of failing the clip.
     */
    private var clipMode = ClipMode.FULL_PAGE
    /**
     * True while an ImageDownloadThread owns the work. Only that thread's finally block clears it.
     */
    private val isRunning = AtomicBoolean(false)
    /**
     * Guards isWaitImageDownloadComplete between the worker and the FinalizeCallback. It is
     * separate from the local lock inside downloadClipImages.
     */
    private val lock = Object()
    /**
     * Set by start() calls that find the worker busy. The worker consumes it to re-query or to
     * restart itself.
     */
    private val moreRequested = AtomicBoolean(false)

    /**
     * Blocks the calling thread until every URL has been counted as finished. Data URIs and
     * existing files are handled inline, and other URLs download asynchronously on io threads. It
     * returns null when fewer images succeeded than were needed, except in ARTICLE mode. Otherwise
     * it returns a map built from the non-empty files on disk.
     */
    private fun downloadClipImages(draft: ClipDraftManager, allUrls: List<String>): Map<String, Attachment>? {
        // Drops only for URLs that are empty, have no file path, or whose data URI cannot be
        // decoded, so those URLs never fail the clip.
        var totalNeedDownloadImageCount = allUrls.size
        // Counts down once per URL however that URL ends. The wait below ends only when it reaches
        // zero.
        var remainingImagesCount = allUrls.size
        // Rises for a file already present, a decoded data URI, or a finished download.
        var totalSuccess = 0
        // Shadows the field lock. Download callbacks on io threads update the counters under it
        // and notify it.
        val lock = Object()
        // Collects the MIME types reported by decoding or downloading, so the second pass can use
        // them instead of guessing.
        val dataMimeTypes = LinkedHashMap<String, String?>()
        for (src in allUrls) {
            try {
                if (src.isEmpty()) {
                    synchronized(lock) {
                        remainingImagesCount--
                        totalNeedDownloadImageCount--
                        lock.notifyAll()
                    }
                    continue
                }
                val imageFilePath = draft.getImageFilePath(src)
                if (null == imageFilePath) {
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "unable to download [$src] as we are not able to get the file path for storing it.")
                    }
                    synchronized(lock) {
                        remainingImagesCount--
                        totalNeedDownloadImageCount--
                        lock.notifyAll()
                    }
                    continue
                }
                val gifFile = File(imageFilePath)
                // A non-empty file left by an earlier attempt counts as success, so a retry only
                // fetches the images still missing.
                if (gifFile.isFile && gifFile.length() > 0) {
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "image [$src] has been downloaded, skip download")
                    }
                    synchronized(lock) {
                        totalSuccess++
                        remainingImagesCount--
                        lock.notifyAll()
                    }
                    continue
                }
                if (DataUriUtils.isDataUri(src)) {
                    val decodedImage = DataUriUtils.parseDataUri(src)
                    // An undecodable data URI is taken out of the needed count, so it is skipped
                    // rather than failing the note.
                    if (null == decodedImage) {
                        synchronized(lock) {
                            remainingImagesCount--
                            totalNeedDownloadImageCount--
                            lock.notifyAll()
                        }
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, "error!Unable to process image url: $src")
                        }
                    } else {
                        dataMimeTypes[src] = decodedImage.first
                        FileUtils2.writeBytes(imageFilePath, decodedImage.second)
                        synchronized(lock) {
                            totalSuccess++
                            remainingImagesCount--
                            lock.notifyAll()
                        }
                    }
                } else {
                    // Each remote URL gets its own Single. The loop does not wait for it, and
                    // results arrive on io threads.
                    val clipImageDownloader = ClipImageDownloader(clipHelper.value, imageFilePath, src, draft.clipInfo.localUrl)
                    Single.create(clipImageDownloader)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe({ result ->
                            synchronized(lock) {
                                // Keyed by result.url, which the second pass looks up by the
                                // source URL.
                                dataMimeTypes[result.url] = result.mimeType
                                totalSuccess++
                                remainingImagesCount--
                                lock.notifyAll()
                            }
                        }, { throwable ->
                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, "Unable to download image $src", throwable)
                            }
                            // A failed download lowers only the remaining count. The needed count
                            // stays the same, so the shortfall makes the method return null.
                            synchronized(lock) {
                                remainingImagesCount--
                                lock.notifyAll()
                            }
                        })
                }
            } catch (e: Exception) {
                // An exception while handling one URL also counts it as finished but not
                // successful.
                this.logError("download clip image failed", e)
                synchronized(lock) {
                    remainingImagesCount--
                    lock.notifyAll()
                }
            }
        }
        synchronized(lock) {
            // The 60-second timeout only re-checks the loop condition. The method returns only
            // after every URL has reported.
            while (remainingImagesCount > 0) {
                lock.wait(60000L)
            }
        }
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, ("image download completed: successCount = " + totalSuccess +
                    ", needDownloadCount = " + totalNeedDownloadImageCount + ", mClipMode = " + clipMode))
        }
        // Example: of 5 URLs, 1 is empty and 1 has no path, so need is 3. With 2 successes and 1
        // failure, 2 < 3 gives null, but in ARTICLE mode need becomes 0 and the map is returned.
        if (ClipMode.ARTICLE == clipMode) {
            totalNeedDownloadImageCount = 0
        }
        if (totalSuccess < totalNeedDownloadImageCount) {
            return null
        }
        val resourceMap = LinkedHashMap<String, Attachment>()
        // The second pass reads from disk. Any URL without a non-empty file is left out of the
        // map, so in ARTICLE mode failed images are simply absent.
        for (src in allUrls) {
            if (src.isEmpty()) {
                continue
            }
            val cacheKey = draft.urlToKey(src)
            val imageFilePath = draft.getImageFilePath(src)
            if (imageFilePath == null) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "unable to locate file path for $src")
                }
                continue
            }
            val gifFile = File(imageFilePath)
            if (gifFile.isFile && gifFile.length() > 0L) {
                val mimeType: String?
                if (DataUriUtils.isDataUri(src)) {
                    val dataUriDecoded = DataUriUtils.parseDataUri(src)
                    mimeType = if (dataUriDecoded == null) {
                        "image/jpeg" // just a random guess...
                    } else {
                        dataUriDecoded.first
                    }
                } else {
                    val mimeTypeForData = dataMimeTypes[src]
                    // With no recorded type, the type is guessed from the URL's end. For example,
                    // ".../logo.png" gives image/png, while ".../a.jpg?x=1" ends in neither suffix
                    // and falls to image/jpeg.
                    if (mimeTypeForData == null) {
                        mimeType = if (src.endsWith("png")) {
                            "image/png"
                        } else if (src.endsWith("gif")) {
                            "image/gif"
                        } else if (src.endsWith("pjpeg")) {
                            "image/pjpeg"
                        } else {
                            "image/jpeg" // just a random guess...
                        }
                    } else {
                        mimeType = mimeTypeForData
                    }
                }
                val fileUri = Uri.fromFile(gifFile)
                val clippedResource = Attachment(mContext, fileUri, 4, cacheKey, mimeType, gifFile.length(), null, null)
                resourceMap[src] = clippedResource
            }
        }
        return resourceMap
    }

    /**
     * Once the draft can no longer retry, the clip is saved as failed. Otherwise the attempt count
     * is raised and the callback gets a null error message, which the worker's callback treats as
     * success, so it sets the sync flag and wakes the worker.
     */
    private fun updateImageDownloadFailed(draft: ClipDraftManager, callback: ClipDraftManager.FinalizeCallback) {
        if (!draft.canRetry()) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, ("Have tried " + draft.clipInfo.priority
                        + ", still unable to download image for " + draft.clipInfo.noteGuid
                        + ", so clip failed."))
            }
            draft.saveFailedClip(DraftSaveTask(draft, callback))
        } else {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "====== updateImageDownloadFailed =======")
            }
            draft.incrementAttempts()
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, ("Attempted " + draft.clipInfo.attempts
                        + " times, total time: " + draft.clipInfo.priority))
            }
            callback.onFinished(draft.clipInfo.noteGuid, null)
        }
    }

    fun start(account: BaseAccount, context: Context, mode: ClipMode = ClipMode.FULL_PAGE) {
        // Only one download thread runs at a time. A call made while it runs sets moreRequested,
        // so the running thread queries the repository once more before quitting; if that thread
        // has already released the running flag, this call starts a new thread instead.
        val running = isRunning.compareAndSet(false, true)
        if (!running) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "WebClipImageDownloadManager is running, no need start.")
            }
            moreRequested.set(true)
            if (!isRunning.compareAndSet(false, true)) {
                return
            }
        }
        // These are written before Thread.start(), so the new thread sees them. A concurrent call
        // that returns early leaves them untouched.
        mAccount = account
        mContext = context
        clipMode = mode
        ImageDownloadThread().start()

        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "WebClipImageDownloadManager's download thread started.")
        }
    }

    /**
     * Drains the task queue one note at a time on its own thread. Its finally block releases
     * isRunning and may start a successor.
     */
    private inner class ImageDownloadThread : Thread() {

        override fun run() {
            // Becomes true when any task's callback reports no error. It is read after the loop to
            // trigger one sync.
            var nedSyncSync = false
            // True from the moment a task is handed off until its callback fires. It tells the
            // loop whether it still has to wait.
            var isWaitImageDownloadComplete = false
            // The callback may run on another thread, so both flags change under the lock and
            // notifyAll wakes the worker's wait.
            val callback = object : ClipDraftManager.FinalizeCallback {
                override fun onFinished(guid: String?, errorMessage: String?) {
                    synchronized(lock) {
                        if (errorMessage == null) {
                            nedSyncSync = true
                        }
                        isWaitImageDownloadComplete = false
                        lock.notifyAll()
                    }
                }
            }
            try {
                // Tasks are polled off this queue. A fresh query replaces it when more work was
                // requested.
                var allRequests = ClipNoteRepository.getInstance().queryPostWechatWebClipNotes(mAccount)
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "there are ${allRequests.size} clip image download requests.")
                }
                while (!Thread.currentThread().isInterrupted) {
                    var clipTask: ClipTask? = allRequests.poll()
                    if (clipTask == null) {
                        // Consumes a pending request once. A start() call made during the query
                        // sets the flag again and causes another re-query.
                        val requestAgain = moreRequested.compareAndSet(true, false)
                        if (requestAgain) {
                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, "more download requested, load download request again.")
                            }
                            allRequests = ClipNoteRepository.getInstance().queryPostWechatWebClipNotes(mAccount)
                            continue
                        }
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, "No more clip images need download, so quit.")
                        }
                        break
                    }

                    // Set before the task is handed off, so a callback that fires synchronously
                    // clears it and the wait below is skipped.
                    synchronized(lock) {
                        isWaitImageDownloadComplete = true
                    }

                    val draft = ClipDraftManager(mAccount, mContext, clipTask)
                    if (!draft.hasDraftFile()) {
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, "there is no intermediate artifacts available for " + clipTask.noteGuid)
                        }
                        draft.saveFailedClip(DraftSaveTask(draft, callback))
                    } else if (!draft.canRetry()) {
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, "It has been reached the max attempt count for note " + clipTask.noteGuid + ", so clip failed.")
                        }
                        draft.saveFailedClip(DraftSaveTask(draft, callback))
                    } else {
                        val needDowloadImgs: List<String> = draft.loadImageUrls()
                        if (needDowloadImgs.isEmpty()) {
                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, "no images are needed to download, so just finalize note draft.")
                            }
                            draft.finalizeClip(null, callback)
                        } else {
                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, "start downloading images for clipped note: " + clipTask.noteGuid + ", " + needDowloadImgs.size + " images (duplication removed)")
                            }
                            val resourceByUrlMap = downloadClipImages(draft, needDowloadImgs)
                            if (resourceByUrlMap == null) {
                                if (Log.isLoggable(loggerTag, Log.INFO)) {
                                    Log.i(loggerTag, "One or more images failed to download. Calling updateImageDownloadFailed")
                                }
                                updateImageDownloadFailed(draft, callback)
                            } else {
                                if (Log.isLoggable(loggerTag, Log.INFO)) {
                                    Log.i(loggerTag, "images are downloaded, finalizing note " + clipTask.noteGuid + ", " + resourceByUrlMap.size + " image resources")
                                }
                                draft.finalizeClip(resourceByUrlMap, callback)
                            }
                        }
                    }

                    // Waits up to 60 seconds for the callback. After a timeout the loop moves on
                    // to the next task anyway.
                    synchronized(lock) {
                        if (isWaitImageDownloadComplete) {
                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, "wait for time out")
                            }
                            lock.wait(60000L)
                        } else {
                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, "no need to wait for download time out.")
                            }
                        }
                    }
                }
            } catch (exception: Exception) {
                // Any exception ends the loop for all remaining tasks. Cleanup still runs in
                // finally.
                this@WebClipImageDownloadManager.logError("Something wrong happens during download clip images, error", exception)
            } finally {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "ImageDownloadThread quits.")
                }

                // The flag is released before moreRequested is checked, which covers a start()
                // that races with shutdown. That call either wins the flag itself, or its request
                // is consumed here and a new thread starts with the last account, context and
                // mode.
                isRunning.set(false)
                if (moreRequested.compareAndSet(true, false)) {
                    start(mAccount, mContext, clipMode)
                }
            }

            // Runs after the running flag is released, and only when at least one finalize
            // reported no error.
            if (nedSyncSync) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "call SyncService to start sync.")
                }
                SyncService.startSync(null, "WebClipImageDownloadManager.ImageDownloadThread")
            }
        }

    }

    companion object {

        /**
         * Created eagerly with the companion object. Its lateinit fields stay unset until the
         * first start().
         */
        private val sInstance = WebClipImageDownloadManager()


        fun getInstance(): WebClipImageDownloadManager {
            return sInstance
        }
    }
}
