package com.evernote.android.multishotcamera.analyze

import android.content.Context

import logging.Logger2 as AppLogger
import logging.Logger2

import com.evernote.BCTransformExtension
import com.evernote.android.camera.CameraController
import com.evernote.android.camera.util.TimeTracker
import com.evernote.android.multishotcamera.magic.MagicIntent
import com.evernote.android.multishotcamera.util.MultiShotYuvConverter
import com.evernote.android.multishotcamera.util.PerformanceTracker
import com.evernote.android.pagecam.AutoCaptureResult
import com.evernote.android.pagecam.AutoCaptureState
import com.evernote.android.pagecam.DocArea
import com.evernote.android.pagecam.ImageRotation
import com.evernote.android.pagecam.NativeLibrary
import com.evernote.android.pagecam.PageCam
import com.evernote.android.pagecam.PageCamMode

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Automatic capture on camera preview frames.
 *
 *
 * It works in background, the results are passed to the consumers, see [QuadConsumer.onNewQuad].
 */
open class PageCamFrameCallback(context: Context, magicIntent: MagicIntent?, vararg quadConsumers: QuadConsumer) : CameraController.FrameCallback {
    private val mApplicationContext: Context
    private val mCameraHolder: CameraController?
    private val mForceCpu: Boolean
    private val mYuvConverter: MultiShotYuvConverter

    private val mTimeTrackerYuvConversion: TimeTracker

    private val mTimeTrackerOnFrame: TimeTracker
    private val mQuadConsumers: Array<out QuadConsumer>

    private var mThreadPool: ExecutorService? = null
    private var mQuietAccess = false
    private var mChangedQuietAccess = false
    private var mPrintLog = false
    private var mLastConfidence = -1

    private var mRenderScriptEnabled = true
    private var mFirstRunCounter = 0
    private var mPrintLogCounter = 0
    private val mPrintLogThreshold: Int

    /**
     * Constructor.
     *
     * @param context           Used to get the application context.
     */
    init {
        mApplicationContext = context.applicationContext
        mCameraHolder = CameraController.getInstance()
        // magicIntent must not be null despite the nullable type; a null one throws here.
        mForceCpu = magicIntent!!.isUseCpuAutoCapture
        mPrintLogThreshold = if (magicIntent.isLogRawQuad) 1 else PRINT_LOG_THRESHOLD
        mYuvConverter = MultiShotYuvConverter(mApplicationContext)
        mTimeTrackerYuvConversion = PerformanceTracker.get(YUV_CONVERSION)
        mTimeTrackerOnFrame = PerformanceTracker.get(ON_FRAME)
        mTimeTrackerYuvConversion.skipCount = 10
        mTimeTrackerOnFrame.skipCount = 10
        mQuadConsumers = quadConsumers
    }

    @Synchronized
    private fun disable(waitForTermination: Boolean) {
        if (isEnabled) {
            mCameraHolder!!.removeFrameCallback(this)
            setSensorsEnabled(false)
            var threadPool = mThreadPool
            // Cleared before shutdown so isEnabled turns false at once and the running task sees
            // isCancelled() and drops its result instead of delivering it.
            mThreadPool = null
            var timeTerminateMs = -1f
            if (threadPool != null) {
                threadPool!!.shutdown()
                if (waitForTermination) {
                    try {
                        val start = System.nanoTime()
                        // Waits at most three seconds; if the task is still running the wait just
                        // ends and consumers are stopped anyway.
                        threadPool.awaitTermination(3, TimeUnit.SECONDS)
                        val end = System.nanoTime()
                        // Nanoseconds to milliseconds, e.g. 2_500_000 ns gives 2.5 ms; it stays -1
                        // when no wait happened, which selects the shorter log line.
                        timeTerminateMs = (end - start) / 1_000_000f
                    } catch (e: InterruptedException) {
                        AppLogger.log(6, null, e, null)
                    }

                }
            }
            for (i in mQuadConsumers.indices) {
                val quadConsumer = mQuadConsumers[i]
                quadConsumer.dispatchStop()
            }
            if (timeTerminateMs == -1f) {
                Logger2.info("disabled")
            } else {
                Logger2.info("disabled, waited %.1fms", timeTerminateMs)
            }
        }
    }

    @Synchronized
    private fun enable() {
        if (!isEnabled && NativeLibrary.isAvailable) { //enable pagecam only if the nativelibrary is available
            // Forces the logging toggle in onFrameBackground to run again on the first frame after
            // each enable.
            mQuietAccess = false // reset it every time it gets enabled
            // The next three frames are checked for a stale quad that repeats the confidence seen
            // before the last disable.
            mFirstRunCounter = 3
            // One worker thread and a queue of one, with frames beyond that silently discarded, so
            // at most one frame runs and one waits; the camera thread never blocks on analysis.
            mThreadPool = ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, ArrayBlockingQueue<Runnable>(1), ThreadPoolExecutor.DiscardPolicy())
            mCameraHolder!!.addFrameCallback(this)
            setSensorsEnabled(true)
            for (i in mQuadConsumers.indices) {
                val quadConsumer = mQuadConsumers[i]
                quadConsumer.dispatchStart()
            }
            Logger2.info("enabled")
        }
    }

    private fun setSensorsEnabled(enabled: Boolean) {
        BCTransformExtension.setSensorsEnabled(mApplicationContext, enabled)
    }

    /**
     * Convert YUV to either grayscale or *RGBA* and pass the result to the consumers. A subclass can also
     * overwrite this method for custom implementations.
     *
     * @param data          The frame data.
     * @param width         Image width.
     * @param height        Image height.
     * @param previewFormat The preview format of the camera.
     * @return The converted byte array.
     */
    protected open fun getImageData(data: ByteArray, width: Int, height: Int, previewFormat: Int): ByteArray {
        val result: ByteArray
        mTimeTrackerYuvConversion.start()

        // RGBA output needs renderscript to be both enabled here and supported by the converter;
        // otherwise grayscale is used.
        if (mRenderScriptEnabled && mYuvConverter.isRenderScriptSupported) {
            result = mYuvConverter.convertYuvToRgbaByte(data, width, height, previewFormat)
        } else {
            result = mYuvConverter.convertYuvToGrayscaleFast(data, width, height)
        }
        mTimeTrackerYuvConversion.stop()
        if (mPrintLog) {
            Logger2.info("Time yuv conversion to %s %dms count %d",
                    if (mYuvConverter.isRenderScriptSupported) "RGBA" else "JPEG",
                    mTimeTrackerYuvConversion.average, mTimeTrackerYuvConversion.count)
        }

        //Run callback side effects
        for (i in mQuadConsumers.indices) {
            val quadConsumer = mQuadConsumers[i]
            // Bound only during the call, as for onNewQuad, so consumers can check cancellation
            // while handling the image.
            quadConsumer.setPageCamFrameCallback(this)
            quadConsumer.dispatchNewImage(result, width, height)
            quadConsumer.setPageCamFrameCallback(null)
        }
        return result
    }

    /**
     * Cancelled if not started or the thread got interrupted.
     */
    protected open fun isCancelled(): Boolean {
        return !isEnabled || Thread.currentThread().isInterrupted
    }

    @get:Synchronized
    val isEnabled: Boolean
        get() = mThreadPool != null

    override fun onFrame(data: ByteArray, mImageWidth: Int, mImageHeight: Int, previewFormat: Int) {
        //Run on a separate thread. Does not block the Camera thread.
        synchronized(this) {
            // Frames arriving after disable are ignored; the check and execute share the lock with
            // disable so the pool cannot be shut down in between.
            if (mThreadPool == null) return
            mThreadPool!!.execute { onFrameBackground(data, mImageWidth, mImageHeight, previewFormat) }
        }
    }

    protected open fun onFrameBackground(data: ByteArray, width: Int, height: Int, previewFormat: Int) {
        mTimeTrackerOnFrame.start()

        // The first frame switches the extension's log off; the second switches it back on. After
        // that neither branch runs until the next enable.
        if (!mQuietAccess) {
            BCTransformExtension.setLogEnabled(false)
            mQuietAccess = true
            mChangedQuietAccess = true
        } else if (mChangedQuietAccess) {
            BCTransformExtension.setLogEnabled(true)
            mChangedQuietAccess = false
        }

        val frameData = getImageData(data, width, height, previewFormat)

        val result = PageCam.runWithEngine(PageCamMode.AUTO, true) { engine ->
            mPrintLog = ++mPrintLogCounter % mPrintLogThreshold == 0
            if (!mPrintLog) {
                engine.setFlag(false)
            }
            if (mForceCpu && mPrintLog) {
                Logger2.info("Forcing CPU for auto-capture")
            }

            engine.processToResult(frameData, width, height,
                    ImageRotation.NOP, mForceCpu
            )
        }.onErrorReturnItem(AutoCaptureResult.DEFAULT)
                .blockingGet()

        // Checked after the engine call because disable can happen while it runs; a result from a
        // disabled callback is not passed on.
        if (isCancelled()) {
            return
        }

        var state: AutoCaptureState = result.state
        var quad: DocArea = result.quad

        /*
        Right after a fresh start, a quad with the same confidence as the last one is stale,
        so it gets replaced by an empty one.
         */
        if (mFirstRunCounter > 0) {
            mFirstRunCounter--
            if (quad.confLevel == mLastConfidence && mLastConfidence > 0) {
                Logger2.debug("Reset quad after fresh start, counter %d, confidence %d", mFirstRunCounter, quad.confLevel)
                // The replaced quad is released here since only the empty one reaches the
                // consumers and the final release.
                quad.recycle()
                quad = DocArea.createEmpty()
                state = AutoCaptureState.SEARCHING
            } else {
                mFirstRunCounter = 0
            }
        }


        //quad and state belong together. Run callback side effects
        for (i in mQuadConsumers.indices) {
            val quadConsumer = mQuadConsumers[i]
            // The callback is bound only for the duration of the call, so consumer isCancelled()
            // and printLog() see this frame and are detached afterwards.
            quadConsumer.setPageCamFrameCallback(this)
            quadConsumer.dispatchNewQuad(quad, result.locateFlags, state)
            quadConsumer.setPageCamFrameCallback(null)
        }

        // The confidence is remembered only once the fresh-start check is over, so a stale quad
        // never becomes the reference for the next comparison.
        if (mFirstRunCounter == 0) {
            mLastConfidence = quad.confLevel
        }

        // Consumers must not keep the quad past onNewQuad; it is released right after they return.
        quad.recycle()
        mTimeTrackerOnFrame.stop()

        if (mPrintLog) {
            Logger2.info("Time onFrame %dms count %d", mTimeTrackerOnFrame.average, mTimeTrackerOnFrame.count)
        }
    }

    fun setEnabled(enabled: Boolean) {
        if (enabled) {
            enable()
        } else {
            disable(false)
        }
    }

    /**
     * Enables or disables renderscript for the YUV conversion.
     *
     * @param renderScriptEnabled set renderscript enabled or not.
     */
    fun setRenderScriptEnabled(renderScriptEnabled: Boolean) {
        mRenderScriptEnabled = renderScriptEnabled
    }


    /**
     * Consumer for a new rectangle, see [onNewQuad].
     */
    abstract class QuadConsumer {
        private var mStarted: Boolean = false
        private var mPageCamFrameCallback: PageCamFrameCallback? = null

        internal fun setPageCamFrameCallback(pageCamFrameCallback: PageCamFrameCallback?) {
            mPageCamFrameCallback = pageCamFrameCallback
        }

        /**
         * Cancelled if no frame is being processed or the processing got cancelled.
         */
        protected fun isCancelled(): Boolean {
            // Outside a callback, with no frame bound, this reports cancelled.
            return mPageCamFrameCallback == null || mPageCamFrameCallback!!.isCancelled()
        }

        protected fun isStarted(): Boolean {
            return mStarted
        }

        protected open fun onStart() {
            mStarted = true

        }

        protected open fun onStop() {
            mStarted = false

        }

        /**
         * Whether the current frame prints its auto-capture log.
         *
         * @return true if the log should be printed.
         */
        protected open fun printLog(): Boolean {
            // Outside a callback this returns true, so logging is on by default.
            return mPageCamFrameCallback == null || mPageCamFrameCallback!!.mPrintLog
        }

        /**
         * Converted image data of the current frame.
         *
         * @param data   Converted image data.
         * @param width  Image width.
         * @param height Image height.
         */
        protected open fun onNewImage(data: ByteArray, width: Int, height: Int) {

        }

        /**
         * Called with the quad of every processed frame.
         *
         * @param quad        The detected quad.
         * @param locateFlags The locate flags of the result.
         * @param state       The current capture state.
         */
        protected abstract fun onNewQuad(quad: DocArea, locateFlags: Int, state: AutoCaptureState)

        // The frame callback reaches the hooks (protected, so Java consumers can override them) through these.
        internal fun dispatchStart() = onStart()

        internal fun dispatchStop() = onStop()

        internal fun dispatchNewImage(data: ByteArray, width: Int, height: Int) = onNewImage(data, width, height)

        internal fun dispatchNewQuad(quad: DocArea, locateFlags: Int, state: AutoCaptureState) = onNewQuad(quad, locateFlags, state)
    }

    companion object {
        private const val YUV_CONVERSION = 4
        private const val ON_FRAME = 5
        private val PRINT_LOG_THRESHOLD = 120
    }

}
