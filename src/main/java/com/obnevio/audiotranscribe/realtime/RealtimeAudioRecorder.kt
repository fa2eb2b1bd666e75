/*
 * Captures 16 kHz mono 16-bit microphone audio on a worker thread and computes a loudness level
 * from each buffer. Full buffers go to RealtimeMp3Encoder and, while transcription is enabled, to
 * AudioSyncController. The public start, resume, pause and stop calls set the integer state and
 * the isRecording flag. Start and resume then rebuild the AudioRecord and worker thread, while
 * pause and stop release them. The worker loop runs until stopAudioRecord nulls audioRecord or
 * isRecording is cleared, and a main-looper handler pushes currentLevel to the listener every 50
 * ms while recording.
 */
package com.obnevio.audiotranscribe.realtime

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.evernote.audio.RecordingService
import recording.RecordingViewController
import com.obnevio.everscan.ui.transcription.sync.AudioSyncController
import logging.Logger2 as Logger
import app.speech.RecordType
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.log10

class RealtimeAudioRecorder : Runnable {

    private var recordThread: Thread? = null
    private var audioRecord: AudioRecord? = null

    /**
     * Read by the worker loop on each pass; clearing it ends the loop at its next check.
     */
    private var isRecording = AtomicBoolean(false)
    /**
     * Cleared by every pause or stop, so enableTranscription must be called again after resuming
     * before buffers reach the transcription queue.
     */
    private var transcribing = AtomicBoolean(false)
    // 1 = initial, 2 = recording, 3 = paused, 4 = stopped
    private var state = 1
    val currentState
        get() = state

    /**
     * Written by the worker thread after each read and read on the main thread by updateLevel.
     */
    private var currentLevel = 0.0
    private var recordingListener: RecordingService.RecordingListener? = null

    private val bufferSizeProvider = AudioBufferSizeProvider()

    private val NEW_MSG_UPDATE=2
    private var levelHandler=object :Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
          when(msg.what)
          {
              NEW_MSG_UPDATE -> { updateLevel() }
          }
        }

    }
    /**
     * Reschedules itself every 50 ms until stopAudioRecord removes the pending message; the level
     * reaches the listener only when it is a RecordingViewController.
     */
    private fun updateLevel(){
        (recordingListener as? RecordingViewController)?.updateVolume(currentLevel)
        levelHandler.sendEmptyMessageDelayed(NEW_MSG_UPDATE,50)
    }

    fun isTranscribing() = transcribing.get()

    /**
     * If construction throws, audioRecord keeps its earlier value, which is null after any stop,
     * so the !! in realStartRecording then throws into that method's catch.
     */
    private fun initAudioRecord() {
        try {
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, AudioBufferSizeProvider().getMinBufferSize()
            )
        } catch (e: Exception) {
            Logger.e("initAudioRecord error:${e.message}")
        }
    }

    private fun realStartRecording() {
        try {
            // Interrupts and drops any earlier worker thread before the new AudioRecord and thread
            // are created.
            interruptThread()
            initAudioRecord()
            audioRecord!!.startRecording()
            Logger.d("realStartRecording state=${audioRecord!!.state}, recordingState=${audioRecord!!.recordingState}")
            // Callers set isRecording first and recordThread is assigned before start, because run
            // returns at once when either is unset.
            recordThread = Thread(this, "RealTimeRecordingWorker")
            recordThread?.start()

            levelHandler.sendEmptyMessage(NEW_MSG_UPDATE)
        } catch (e: Exception) {
            Logger.e("startRecording error:$e")
        }
    }

    private fun stopAudioRecord() {
        try {
            if (audioRecord != null) {
                val state = audioRecord?.state
                // stop and release run only on an initialised record, but the reference is nulled
                // in every case, which makes the worker loop break on its next check.
                if (state == AudioRecord.STATE_INITIALIZED) {
                    audioRecord!!.stop()
                    audioRecord!!.release()
                }
                audioRecord = null
            }
        } catch (e: Exception) {
            Logger.e("stopAudioRecord error:$e")
        }
        transcribing.compareAndSet(true, false)
        interruptThread()

        // Ends the 50 ms level polling started in realStartRecording.
        levelHandler.removeMessages(NEW_MSG_UPDATE)
    }

    private fun interruptThread() {
        try {
            if (recordThread != null) {
                // The current thread can match the worker's id only while the worker is alive, so
                // this check passes whenever recordThread is set.
                if (recordThread?.isAlive == true || Thread.currentThread().id != recordThread!!.id) {
                    recordThread?.interrupt()
                    recordThread = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun pauseRecording() {
        // Differs from stopRecording only in the state code recorded (3 instead of 4); both
        // release the AudioRecord.
        state = 3
        isRecording.compareAndSet(true, false)

        stopAudioRecord()
    }

    fun startRecording() {
        state = 2
        isRecording.compareAndSet(false, true)

        realStartRecording()
    }

    fun setListener(listener: RecordingService.RecordingListener?) {
        recordingListener = listener
    }

    fun resumeRecording() {
        // Runs the same steps as startRecording, building a fresh AudioRecord and worker thread.
        state = 2
        isRecording.compareAndSet(false, true)

        realStartRecording()
    }

    fun enableTranscription() {
        transcribing.compareAndSet(false, true)
    }

    fun stopRecording() {
        try {
            state = 4
            isRecording.compareAndSet(true, false)

            stopAudioRecord()

        } catch (e: Exception) {
            Logger.e("stop audio recording error:$e")
        }
    }

    fun disableTranscription() {
        transcribing.compareAndSet(true, false)
    }

    override fun run() {
        if (recordThread == null) return
        Logger.d("starting recording ${recordThread!!.name}")
        if (!(isRecording.get())) return

        // Taken from an AudioBufferSizeProvider as in initAudioRecord, so each read requests one
        // minimum-size buffer.
        val recordBufferSize = bufferSizeProvider.getMinBufferSize()

        val buffer = ByteArray(recordBufferSize)
        while (true) {
            if (audioRecord == null) break
            if (!(isRecording.get())) break

            try {
                val readCount = audioRecord!!.read(buffer, 0, recordBufferSize)
                var v = 0.0
                var i = 0
                while (i < recordBufferSize) {
                    // Each sample is two bytes, low byte first: bytes 0x34, 0x12 give 0x1234 =
                    // 4660.
                    var whole = buffer[i].toInt() and 0xff
                    val fraction = buffer[i + 1].toInt() and 0xff
                    whole = (fraction shl 8) + whole
                    // Values of 32768 and up are negative samples, and 65535 minus the value gives
                    // their magnitude less one, so 0xFF9C (-100) adds 99.
                    v = v + if (whole >=32768){
                        abs(65535 - whole)
                    }else{
                        abs(whole)
                    }
                    i += 2
                }
                // The sum is divided by the byte count and then by 2; silence gives 10*log10(1) =
                // 0, while a 4-byte buffer holding 100 and -100 gives v = 199, 199/4/2 ≈ 24.9 and
                // a level of about 14.1.
                currentLevel = 10 * log10(1 + v / recordBufferSize / 2)

                // Only a read that fills the whole buffer is forwarded; shorter reads are dropped.
                if (readCount == recordBufferSize) {
                    if (transcribing.get()) {
                        AudioSyncController.enqueueAudio(RecordType.AUDIO_TRANSCRIPTION.value, buffer)
                    }
                    RealtimeMp3Encoder.feedPcm(buffer)
                } else if (audioRecord!!.state == AudioRecord.STATE_INITIALIZED && audioRecord!!.recordingState == AudioRecord.RECORDSTATE_STOPPED) continue
            } catch (e: Exception) {
                Logger.e("RealTimeTranscribeWorker real-time error :${e.message}")
            }
        }
    }
}
