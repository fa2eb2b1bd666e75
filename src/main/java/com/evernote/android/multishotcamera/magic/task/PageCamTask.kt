/*
 * Processes one captured image either through the native PageCam document engine or through a
 * plain JPEG re-encode, stores the output in the bitmap cache and a per-mode file, and returns the
 * updated image. execute reads the raw bytes and EXIF rotation into fields, then picks the PageCam
 * or photo path. Both paths go through transformImage, which drives an ImageTransformer in the
 * order prepare, processImage, createTransformedData, and always ends with release. A PageCam run
 * that decides the image should stay a photo falls back to the photo path, or to a second PageCam
 * run in PHOTO mode when forced. Tasks run on one shared fixed-size pool sized from heap and core
 * count.
 */
package com.evernote.android.multishotcamera.magic.task

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap

import com.evernote.android.bitmap.ui.GpuSizeView
import com.evernote.android.hardware.CpuManager
import com.evernote.android.multishotcamera.ExifData
import com.evernote.android.multishotcamera.magic.MagicIntent
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.image.ImageMode
import com.evernote.android.multishotcamera.magic.image.MagicImage
import com.evernote.android.multishotcamera.magic.image.MagicImageFileHelper
import com.evernote.android.multishotcamera.magic.image.MagicTag
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey
import com.evernote.android.multishotcamera.util.IoUtil
import com.evernote.android.multishotcamera.util.PerformanceTracker
import com.evernote.android.multishotcamera.util.TrackingHelper
import com.evernote.android.multishotcamera.util.pdf.PdfHelper
import com.evernote.android.pagecam.PageCam
import com.evernote.android.pagecam.PageCamProcessor
import com.evernote.android.pagecam.PageCamSmartTag
import com.evernote.android.pagecam.PageCamSmartTagHolder
import com.evernote.android.pagecam.PageCamPostIt
import com.evernote.android.pagecam.ImageRotation

import java.io.ByteArrayOutputStream
import java.util.Arrays

import java.util.concurrent.Executors

import logging.Logger2
import net.vrallev.android.task.TaskExecutor

import io.reactivex.functions.Predicate

/**
 * The task works on one image id; mSpecificMode is the mode requested, and mChangeImageMode lets
 * the detected document type replace it.
 */
class PageCamTask(image: MagicImage, private val mSpecificMode: ImageMode, private val mChangeImageMode: Boolean,
                  intent: MagicIntent?) : MagicImageTask<PageCamTask.Result>(image.id) {

    /**
     * When set, a PHOTO request still goes through PageCam, and a FORCE_PHOTO outcome reruns
     * PageCam in PHOTO mode instead of using the JPEG path.
     */
    private val mForcePageCam: Boolean = intent != null && intent.isForcePageCamTask

    /**
     * Honoured only for RAW requests; it overrides whatever type PageCam detects.
     */
    private val mForceScanBusinessCard: Boolean = mSpecificMode == ImageMode.RAW && intent != null
            && intent.isForceScanBusinessCard
    /**
     * Also limited to RAW requests; null otherwise, so no stickers are merged.
     */
    private val mStaticStickers: List<PageCamSmartTag>? = if (mSpecificMode == ImageMode.RAW && intent != null)
        intent.staticStickers else null

    /**
     * Set by execute before any transform runs; transformImage and saveFile unwrap it with !!, so
     * they must not be called before execute.
     */
    private var mRawData: ByteArray? = null
    private var mExifRotation: Int = 0

    /**
     * Returns a failed Result with the unchanged image when no raw bytes exist, without touching
     * any transformer.
     */
    override fun execute(): Result {
        mRawData = getImage(mImageId).rawImage
        if (mRawData == null) {
            logging.Logger2.warn("rawData is null")
            return Result(getImage(mImageId), false, false, false)
        }

        // The EXIF orientation is later passed to PageCam as the rotation to apply.
        mExifRotation = ExifData.getOrientation(mRawData!!)

        // Only a PHOTO request without forcing takes the JPEG path; every other mode, RAW
        // included, goes to PageCam.
        return if (mSpecificMode == ImageMode.PHOTO && !mForcePageCam) {
            transformPhoto()
        } else {
            transformPageCam(mSpecificMode)
        }
    }

    /**
     * Copies the business card cache entry and file to the DOCUMENT key at index 0, so
     * document-mode lookups find the same bytes. Any exception is logged at level 6 and swallowed,
     * so the task still reports success.
     */
    private fun copyBusinessCardDataToDocumentFolder() {
        try {
            val image = getImage(mImageId)
            val diskWrapper = MagicBitmapCache.instance().cache.getImageWrapper(MagicCacheKey.from(image, ImageMode.BUSINESS_CARD, 0), true, image)
            MagicBitmapCache.instance().cache.putImageWrapper(MagicCacheKey.from(image, ImageMode.DOCUMENT, 0), true, diskWrapper)
            val newFile = image.fileHelper.createFileIfNecessary(ImageMode.DOCUMENT, 0, diskWrapper.getFormat().getExtension())
            diskWrapper.writeTo(newFile)
        } catch (e: Exception) {
            Logger2.Companion.log(6, null, e, null)
        }

    }

    /**
     * mChangeImageMode is reused as the updateCapturePreview flag of the Result.
     */
    private fun handleSuccess(transformer: ImageTransformer): Result {
        val updatedImage = transformer.createUpdatedImage(mChangeImageMode)
        return Result(updatedImage, true, mChangeImageMode, transformer.hasBlackImageIssue())
    }

    /**
     * PDF output is converted to PNG first; if that fails, the IllegalArgumentException reaches
     * transformImage, which turns it into FATAL_FAILURE. The cache entry is written before the
     * file, whose extension follows the detected format, and EXIF data is written last.
     */
    private fun saveFile(data: ByteArray, mode: ImageMode) {
        var data = data
        if (PdfHelper.isPdf(data)) {
            data = PdfHelper.pdfToPng(data)
                    ?: throw IllegalArgumentException("Couldn't parse PageCam output")
        }

        val diskWrapper = imaging.BytesConverter.fromBytes(data).convert()

        logging.Logger2.debug("Original Jpeg length %d, transformed %s size %s length %d", mRawData!!.size, diskWrapper.getFormat(),
                diskWrapper.getSize(), data.size)

        val image = getImage(mImageId)
        MagicBitmapCache.instance().cache.putImageWrapper(MagicCacheKey.from(image, mode, 0), true, diskWrapper)
        val newFile = image.fileHelper.createFileIfNecessary(mode, 0, diskWrapper.getFormat().getExtension())
        diskWrapper.writeTo(newFile)
        logging.Logger2.debug("File saved %s", newFile)

        MagicImageFileHelper.writeExifData(image, newFile, diskWrapper.getFormat(), mode)
    }

    /**
     * With FORCE_PHOTO and forcing on, the recursive call uses PHOTO mode; that transformer's
     * processImage then returns true because its mode is not RAW, so recursion stops after one
     * extra run.
     */
    private fun transformPageCam(mode: ImageMode): Result {
        val transformer = PageCamTransformer(mImageId, mode, mForceScanBusinessCard, mStaticStickers)
        return when (transformImage(transformer)) {
            PageCamTask.TransformResult.SUCCESS -> handleSuccess(transformer)
            PageCamTask.TransformResult.FORCE_PHOTO -> if (mForcePageCam) {
                transformPageCam(ImageMode.PHOTO)
            } else {
                transformPhoto()
            }
            else -> Result(getImage(mImageId), false, false, false)
        }
    }

    /**
     * The JPEG path has no fallback: anything but SUCCESS yields a failed Result.
     */
    private fun transformPhoto(): Result {
        val transformer = PhotoTransformer(mImageId)
        return when (transformImage(transformer)) {
            PageCamTask.TransformResult.SUCCESS -> handleSuccess(transformer)
            else -> Result(getImage(mImageId), false, false, false)
        }
    }

    /**
     * Maps the transformer's steps to an outcome. prepare returning false and missing or empty
     * output are fatal, and processImage returning false means FORCE_PHOTO. NullPointerException
     * is logged at level 5 and other exceptions at level 6, and both end in FATAL_FAILURE. release
     * runs in every case, including early returns.
     */
    private fun transformImage(transformer: ImageTransformer): TransformResult {
        try {
            if (!transformer.prepare()) {
                return TransformResult.FATAL_FAILURE
            }
            if (transformer.processImage(mRawData!!, mExifRotation, mChangeImageMode)) {
                // Example: a RAW request with mode change on and a detected business card gives
                // BUSINESS_CARD; with mode change off it stays RAW. So the business card copy
                // below can only happen when mode change is on.
                val resultMode = if (mChangeImageMode) transformer.getImageMode() else mSpecificMode
                val existingFile = getImage(mImageId).fileHelper.getFileIfExists(resultMode, 0)
                // An existing file for the result mode counts as success without encoding or
                // saving again.
                if (existingFile != null) {
                    logging.Logger2.debug("File exists already", existingFile)
                    return TransformResult.SUCCESS
                } else {
                    val data = transformer.createTransformedData(resultMode)
                    val success = data != null && data.size != 0
                    logging.Logger2.debug("Data transformed = %b", success)
                    return if (success) {
                        saveFile(data!!, resultMode)
                        if (mSpecificMode == ImageMode.RAW && resultMode == ImageMode.BUSINESS_CARD) {
                            copyBusinessCardDataToDocumentFolder()
                        }
                        TransformResult.SUCCESS
                    } else {
                        TransformResult.FATAL_FAILURE
                    }
                }
            } else {
                return TransformResult.FORCE_PHOTO
            }
        } catch (e: NullPointerException) {
            Logger2.Companion.log(5, null, e, null)
        } catch (ex: Exception) {
            Logger2.Companion.log(6, null, ex, null)
        }
        finally {
            transformer.release()
        }

        return TransformResult.FATAL_FAILURE
    }

    /**
     * FORCE_PHOTO means PageCam ran but the result should be handled as a photo.
     */
    private enum class TransformResult {
        SUCCESS,
        FORCE_PHOTO,
        FATAL_FAILURE
    }

    /**
     * Callers must call prepare first, processImage before createTransformedData and getImageMode,
     * and release last.
     */
    private interface ImageTransformer {

        fun prepare(): Boolean
        fun processImage(rawData: ByteArray, exifRotation: Int, changeImageMode: Boolean): Boolean
        /**
         * Both implementations here ignore the mode argument and return what processImage
         * produced.
         */
        fun createTransformedData(mode: ImageMode): ByteArray?
        fun getImageMode(): ImageMode
        fun createUpdatedImage(changeImageMode: Boolean): MagicImage
        fun hasBlackImageIssue(): Boolean
        fun release()
    }

    /**
     * Runs the native engine once; all results are kept in fields for the later calls.
     */
    private class PageCamTransformer(private val mImageId: Long, private val mSpecificMode: ImageMode,
                                     private val mForceScanBusinessCard: Boolean,
                                     private val mStaticStickers: List<PageCamSmartTag>?)
        : ImageTransformer {

        /**
         * Encoded output written inside the engine callback; null until processImage succeeds.
         */
        private var mImageData: ByteArray? = null
        private var mConvertedType: ImageMode? = null
        private var mStickerMetaData: PageCamSmartTagHolder? = null
        private var mBctPostIt: PageCamPostIt? = null
        private var mHasBlackImageIssue: Boolean = false

        private val mTimeTracker = PerformanceTracker.get(3)

        override fun prepare(): Boolean {
            logging.Logger2.debug("Start PageCamTransformer, mode %s, GPU size %s", mSpecificMode, GpuSizeView.c())
            return true
        }

        /**
         * The engine callback processes the bytes in place, reads the doc result and encodes it
         * once. Engine errors are logged at level 5 and turned into an empty result, which becomes
         * an IllegalStateException here and FATAL_FAILURE in transformImage.
         */
        override fun processImage(rawData: ByteArray, exifRotation: Int, changeImageMode: Boolean): Boolean {
            val result = PageCam.runWithEngine(mSpecificMode.getPageCamMode(), true) { pageCamProcessor: PageCamProcessor ->
                val id = mTimeTracker.startWithRandomId()
                try {
                    // process data once, saves meta data and default encoding as byte[]
                    pageCamProcessor.processInPlace(rawData, ImageRotation.fromValue(exifRotation))
                    val result = pageCamProcessor.getDocResult()

                    // The output format follows the detected type only when mode change is on.
                    val desiredMode = if (changeImageMode) ImageMode.fromDocType(result.docType) else mSpecificMode
                    mImageData = pageCamProcessor.encodeDefault(desiredMode.outputFormat)

                    result
                } finally {
                    mTimeTracker.stopWithId(id)
                    logging.Logger2.debug("Time for native call to process data = %dms", mTimeTracker.lastTime)
                }
            }
                    .toMaybe().onErrorComplete(Predicate<Throwable> { throwable -> Logger2.Companion.log(5, null, throwable, null); true })
                    .blockingGet()

            if (result == null) {
                throw IllegalStateException()
            }

            val rawDocType = result.docType
            val rawProcessingMode = result.processingType
            val rawMode = result.processingUnit
            mConvertedType = ImageMode.fromDocType(rawDocType)

            // This override happens after encoding, so it changes only the reported mode, not the
            // encoded bytes.
            if (mForceScanBusinessCard) {
                mConvertedType = ImageMode.BUSINESS_CARD
            }

            mHasBlackImageIssue = false
            mStickerMetaData = PageCamSmartTagHolder.fromTags(result.stickers.orEmpty())
            mBctPostIt = result.postIt

            logging.Logger2.debug("Detected type %s, converted final type %s, processingMode %s, unit %s", rawDocType, mConvertedType, rawProcessingMode, rawMode)
            logging.Logger2.debug("XML %s", result.xml)
            logging.Logger2.debug("Found stickers %s", Arrays.toString(mStickerMetaData!!.getTags().toTypedArray()))
            logging.Logger2.debug("Found Post-it %s", mBctPostIt)

            // Static stickers are placed before the detected ones in the merged holder.
            if (mStaticStickers != null && !mStaticStickers.isEmpty()) {
                logging.Logger2.debug("Adding static stickers %s", Arrays.toString(mStaticStickers.toTypedArray()))
                val tags = ArrayList(mStaticStickers)
                tags.addAll(result.stickers.orEmpty())
                mStickerMetaData = PageCamSmartTagHolder.fromTags(tags)
            }

            // Returns false only for a RAW request detected as PHOTO. Example: RAW plus detected
            // PHOTO gives false, which means FORCE_PHOTO; DOCUMENT plus PHOTO gives true.
            return mSpecificMode != ImageMode.RAW || mConvertedType !== ImageMode.PHOTO
        }

        override fun createTransformedData(mode: ImageMode): ByteArray? {
            return mImageData
        }

        override fun getImageMode(): ImageMode {
            return mConvertedType!!
        }

        /**
         * The detected mode is always recorded; the image mode changes only when changeImageMode
         * is true. Tags are added only if conversion yields at least one.
         */
        override fun createUpdatedImage(changeImageMode: Boolean): MagicImage {
            val result = MagicImageTask.getImage(mImageId)
            val editor = result.edit()

            if (mConvertedType != null) {
                editor.setDetectedMode(mConvertedType!!)
                if (changeImageMode) {
                    editor.setImageMode(mConvertedType!!)
                }
            }
            if (mStickerMetaData != null) {
                val tags = MagicTag.fromStickerMetaData(mStickerMetaData!!)
                if (tags != null && tags.size > 0) {
                    editor.addTags(*tags.toTypedArray())
                }
            }
            if (mBctPostIt != null) {
                editor.setPostItData(mBctPostIt!!)
            }

            return editor.apply()
        }

        override fun hasBlackImageIssue(): Boolean {
            return mHasBlackImageIssue
        }

        /**
         * Nothing to free here; the engine is scoped to runWithEngine.
         */
        override fun release() {

        }
    }

    /**
     * Re-encodes the cached raw bitmap as JPEG; timing runs from prepare until the data is taken.
     */
    private class PhotoTransformer(private val mImageId: Long) : ImageTransformer {

        private var mOutputStream: ByteArrayOutputStream? = null
        private var mTimeTrackerId = 0

        private val mTimeTracker = PerformanceTracker.get(6)

        override fun prepare(): Boolean {
            logging.Logger2.debug("Start PhotoTransformer, GPU size %s", GpuSizeView.c())

            mTimeTrackerId = mTimeTracker.startWithRandomId()
            return true
        }

        /**
         * When a PHOTO file already exists, no encoding is done and mOutputStream stays null.
         */
        override fun processImage(rawData: ByteArray, exifRotation: Int, changeImageMode: Boolean): Boolean {
            if (skipWork()) {
                return true
            }

            val image = MagicImageTask.getImage(mImageId)
            // Both size bounds at Int.MAX_VALUE request the bitmap without downscaling; it is then
            // compressed at JPEG quality 60.
            val bitmap2 = MagicBitmapCache.instance().cache.loadBitmap(MagicCacheKey.from(image, ImageMode.RAW, 0),
                    true, image, Int.MAX_VALUE, Int.MAX_VALUE)
            val stream = ByteArrayOutputStream()
            mOutputStream = stream

            bitmap2.compress(Bitmap.CompressFormat.JPEG, 60, stream)
            return true
        }

        /**
         * Stops the timer started in prepare; release stops it again with the same id.
         */
        override fun createTransformedData(mode: ImageMode): ByteArray {
            val data = mOutputStream!!.toByteArray()
            mTimeTracker.stopWithId(mTimeTrackerId)
            logging.Logger2.debug("Time for compressing photo = %dms", mTimeTracker.lastTime)
            return data
        }

        private fun skipWork(): Boolean {
            val image = MagicImageTask.getImage(mImageId)
            return image.fileHelper.getFileIfExists(ImageMode.PHOTO, 0) != null
        }

        override fun getImageMode(): ImageMode {
            return ImageMode.PHOTO
        }

        override fun createUpdatedImage(changeImageMode: Boolean): MagicImage {
            val result = MagicImageTask.getImage(mImageId)
            val editor = result.edit()
            editor.setImageMode(ImageMode.PHOTO)
            return editor.apply()
        }

        override fun hasBlackImageIssue(): Boolean {
            return false
        }

        /**
         * IoUtil.close is given the stream, which may still be null if no encoding ran.
         */
        override fun release() {
            IoUtil.close(mOutputStream)
            mTimeTracker.stopWithId(mTimeTrackerId)
        }
    }

    /**
     * Carries the image to show plus flags; a failed Result holds the unchanged image.
     */
    class Result internal constructor(val resultImage: MagicImage, private val mSuccess: Boolean, private val mUpdateCapturePreview: Boolean, private val mHasBlackImageIssue: Boolean) {

        val isSuccess: Boolean
            get() = mSuccess

        fun updateCapturePreview(): Boolean {
            return mUpdateCapturePreview
        }

        /**
         * Reports at most once per stored preference flag, and only for a successful result in
         * magic mode with a tracking helper. The flag is set after either event is tracked.
         */
        fun trackBlackImageIssue(context: Context, trackingHelper: TrackingHelper?) {
            if (isSuccess && trackingHelper != null && resultImage.isMagicMode
                    && !MagicPref.getBoolean(context, "BLACK_IMAGE_ISSUE_TRACKED_2", false)) {
                if (mHasBlackImageIssue) {
                    TrackingHelper.Event.BLACK_IMAGE_ISSUE.track(trackingHelper)
                } else {
                    TrackingHelper.Event.BLACK_IMAGE_ISSUE_WORKING.track(trackingHelper)
                }
                logging.Logger2.debug("Tested black image issue, has issue %b", mHasBlackImageIssue)
                MagicPref.setBoolean(context, "BLACK_IMAGE_ISSUE_TRACKED_2", true)
            }
        }
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        @JvmField
        val PAGE_CAM_EXECUTOR: TaskExecutor
        init {
            // Allows one task per 128 MB of max heap, at least 2. Example: 512 MB gives 512/4/32 =
            // 4; 128 MB gives 1, raised to 2.
            val memoryBasedParallelism = Math.max((Runtime.getRuntime().maxMemory() / 1024 / 1024 / 4 / 32).toInt(), 2)
            val cpuCoreCount = CpuManager.getCoreCount()
            // A core count of zero or less is ignored. Example: 8 cores with a memory limit of 4
            // gives 4 threads.
            val parallelProcessings = if (cpuCoreCount > 0) Math.min(cpuCoreCount, memoryBasedParallelism) else memoryBasedParallelism

            // One fixed pool is shared by every PageCamTask, so the limit applies across all
            // images.
            PAGE_CAM_EXECUTOR = TaskExecutor.Builder().setExecutorService(Executors.newFixedThreadPool(parallelProcessings)).build()
        }

        /**
         * Lists the tasks of this class that the shared executor currently holds.
         */
        @JvmStatic
        val all: List<PageCamTask>
            get() = PAGE_CAM_EXECUTOR.getAllTasks(PageCamTask::class.java)
    }
}
