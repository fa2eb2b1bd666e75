package com.evernote.android.pagecam

import android.os.HandlerThread
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

/**
 * Facade to the PageCam functionality
 */
object PageCam {

    private val scheduler: Scheduler
    /**
     * Mutable so another PageCamProcessor can be swapped in; every EngineTask reads it at call
     * time.
     */
    var engine: PageCamProcessor = NativePageCamEngine()

    /**
     * One dedicated looper thread serialises all engine work, so the shared engine is never used
     * concurrently.
     */
    init {
        val thread = HandlerThread("PageCam-Worker")
        thread.start()
        scheduler = AndroidSchedulers.from(thread.looper)
    }

    private class EngineTask<T>(
        private val mode: PageCamMode,
        private val fromVideo: Boolean,
        private val block: (PageCamProcessor) -> T
    ) : Callable<T> {
        /**
         * The finally steps run even if setMode or the block throws, so the instance is always
         * released for the next task.
         */
        override fun call(): T {
            return try {
                engine.setMode(mode, fromVideo)
                block(engine)
            } finally {
                try {
                    engine.setFlag(false)
                } finally {
                    engine.release()
                }
            }
        }
    }

    /**
     * Executes a block with a given PageCam engine instance
     *
     * @param mode the mode to use the engine with, see [PageCamMode]
     * @param fromVideo flag if it's an image or a video frame
     * @param block the block to execute
     *
     * @returns the result of the block
     */
    fun <T> runWithEngine(mode: PageCamMode, fromVideo: Boolean,
                          block: (PageCamProcessor) -> T): Single<T> {
        // Work runs on the PageCam thread and results are delivered on the computation scheduler,
        // keeping that thread free for the next task.
        return Single.fromCallable(EngineTask<T>(mode, fromVideo, block))
            .subscribeOn(scheduler)
            .observeOn(Schedulers.computation())
    }
}
