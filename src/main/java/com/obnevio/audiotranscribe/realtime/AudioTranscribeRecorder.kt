/*
 * Captures microphone audio as 16000 Hz mono 16-bit PCM on its own thread and hands each
 * completely filled buffer to AudioSyncController under the audio transcription record type.
 * start() creates and starts the AudioRecord, then launches a thread that runs this object's
 * run(). run() reads in a loop while the atomic recording flag is set and the recorder and buffer
 * exist. stop() clears the flag, releases the recorder, drops the buffer and interrupts the
 * thread. run() also calls stop() when its loop ends, and the flag's compare-and-set lets only the
 * first of these calls do the teardown.
 */
package com.obnevio.audiotranscribe.realtime

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.obnevio.everscan.ui.transcription.sync.AudioSyncController
import logging.Logger2 as Logger
import app.speech.RecordType
import java.util.concurrent.atomic.AtomicBoolean

open class AudioTranscribeRecorder : Runnable {

    /**
     * 录音工具
     */
    private var mAudioRecord: AudioRecord? = null

    /**
     * 录制 buffer
     */
    private var mAudioBuffer: ByteArray? = null

    /**
     * 标志录音正在进行
     */
    private val mRecording = AtomicBoolean(false)

    /**
     * 录音子线程
     */
    private var mRecordThread: Thread? = null

    /**
     * 中断录音线程
     */
    private fun interruptRecordThread() {
        try {
            val thread = mRecordThread
            if (thread != null) {
                // Interrupts the stored thread and forgets it unless that thread has finished and
                // is also the calling thread; when run() ends and calls stop() on the record
                // thread, that thread is still alive, so it interrupts itself and the field is
                // cleared.
                if (thread.isAlive || Thread.currentThread().id != thread.id) {
                    thread.interrupt()
                    mRecordThread = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open val isRunning: Boolean
        get() = mRecording.get()

    open fun start() {
        // The compare-and-set lets only one start() proceed until stop() resets the flag, so a
        // second call while recording does nothing.
        if (mRecording.compareAndSet(false, true)) {
            interruptRecordThread()
            try {
                val bufferSizeProvider = AudioBufferSizeProvider()
                // The same minimum size sets the recorder's internal buffer and the read array, so
                // each read asks for one whole platform buffer; at two bytes per sample, 3200
                // bytes would be 1600 samples, or 100 ms.
                AudioRecord(
                        MediaRecorder.AudioSource.MIC,
                        16000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSizeProvider.getMinBufferSize()).also { mAudioRecord = it }.apply {
                    if (state == AudioRecord.STATE_INITIALIZED) {
                        logDebug { "initAudioRecord state=$state" }
                        mAudioBuffer = ByteArray(bufferSizeProvider.getMinBufferSize())
                        startRecording()
                    } else {
                        // If the recorder did not initialize, stop() clears the flag and releases
                        // it, so the thread started below returns from run() at once.
                        this@AudioTranscribeRecorder.stop()
                    }
                }
            } catch (e: Exception) {
                logError { "init AudioRecord error:$e" }
            }

            // The thread starts even if the AudioRecord constructor threw; the flag is then still
            // set but mAudioRecord is null, so the loop in run() never enters and its final stop()
            // resets the flag.
            mRecordThread = Thread(this, "RealTimeTranscribeThread")
            mRecordThread?.start()
        }
    }

    /**
     * 停止录音并关闭工具
     */
    open fun stop() {
        if (mRecording.compareAndSet(true, false)) {
            mAudioRecord?.run {
                try {
                    setRecordPositionUpdateListener(null)
                    stop()
                    release()
                } catch (e: Exception) {
                    logError { "stop audio transcription error:$e" }
                }
                mAudioRecord = null
                mAudioBuffer = null
            }
            interruptRecordThread()
        }
    }


    override fun run() {
        if (mRecordThread == null) {
            return
        }
        logDebug { "starting audio transcribe ${mRecordThread!!.name},${mRecordThread!!.id}" }

        if (!mRecording.get()) {
            logDebug { "audio transcribe is started" }
            return
        }

        while (mRecording.get() && mRecordThread?.isInterrupted == false
                && mAudioRecord != null && mAudioBuffer != null) {

            try {
                // Blocks until the buffer is full or the recorder returns a shorter count or a
                // negative error code.
                val size = mAudioRecord!!.read(mAudioBuffer!!, 0, mAudioBuffer!!.size)
                if (size == mAudioBuffer!!.size) {
                    // Only full buffers are sent, and the same array is refilled by the next read.
                    AudioSyncController.enqueueAudio(RecordType.AUDIO_TRANSCRIPTION.value, mAudioBuffer!!)
                } else {
                    if (mAudioRecord!!.state == AudioRecord.STATE_INITIALIZED
                            && mAudioRecord!!.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                        // A short read while the recorder is still initialized and recording is
                        // retried without logging; otherwise it is logged and the loop keeps going
                        // while its conditions hold.
                        continue
                    }
                    logError { "read real-time audio transcription pcm error ,${mAudioRecord!!.state}, ${mAudioRecord!!.recordingState},size=${mAudioBuffer!!.size}" }
                }
            } catch (e: Exception) {
                logError { "RealTimeTranscribeWorker real-time error :${e.message}" }
            }

        }
        stop()
    }

    /**
     * 调试级别日志，仅在可记录时生成消息
     */
    private inline fun logDebug(message: () -> String) {
        val logger = Logger.instance
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, message())
        }
    }

    /**
     * 错误级别日志，仅在可记录时生成消息
     */
    private inline fun logError(message: () -> String) {
        val logger = Logger.instance
        if (logger.isLoggable(6, null)) {
            logger.log(6, null, null, message())
        }
    }
}
