/*
 * RealTimeText subscribes to real-time result beans on RxBus, starts audio sync for sessionId and
 * binds the web-socket service; once the service is bound, the connection starts recognition for
 * that session. Final segments are appended to one text buffer, which goes to the listener when
 * the listener is a RecordingViewController. RealTimeRecordingController records and encodes the
 * session itself and switches its recorder's transcription on and off.
 * RealTimeTranscribeController drives a separate transcribe recorder. sessionId has to be set
 * before startTranscribe, since sync and binding both read it.
 */
package com.obnevio.audiotranscribe.controller

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.speech.LanguageType
import app.speech.RecordType
import com.evernote.ui.NewNoteFragment
import com.obnevio.audiotranscribe.realtime.AudioTranscribeRecorder
import com.obnevio.audiotranscribe.realtime.RealtimeAudioRecorder
import com.obnevio.audiotranscribe.realtime.RealtimeMp3Encoder
import com.obnevio.audiotranscribe.realtime.TranscribeCallback
import com.obnevio.everscan.ui.transcription.sync.AudioSyncController
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService
import com.obnevio.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import realtime.RealTimeServiceConnection
import recording.RecordingViewController

/**
 * Live transcription of a recording: the session's audio goes through AudioSyncController to the
 * real-time service (/third/voice/ws/actualTimeConverterText), whose final segments are shown in
 * the recording panel. A mark starts a new line of the text.
 */
open class RealTimeText(protected val fragment: NewNoteFragment<*>) {
    private var listener: TranscribeCallback? = null
    private val text = StringBuilder()
    /**
     * bound keeps startTranscribe from binding twice and stopTranscribe from unbinding when
     * nothing is bound.
     */
    private var bound = false
    private var results: Disposable? = null
    /**
     * Empty until a subclass sets it. It serves as the id for both sync and recognition.
     */
    protected var sessionId = ""

    private val connection = object : RealTimeServiceConnection {
        // Recognition starts only once the service is bound, with the sessionId current at that
        // moment. The binder is cast to the service's LocalBinder.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            (service as RealTimeWebSocketService.LocalBinder)
                .startRecognition(sessionId, LanguageType.ZH.value, RecordType.AUDIO_TRANSCRIPTION.value)
        }

        // A lost service only clears bound, so a later startTranscribe can bind again. The result
        // subscription stays in place.
        override fun onServiceDisconnected(name: ComponentName) {
            bound = false
        }
    }

    fun setTranscribeListener(listener: TranscribeCallback?) {
        this.listener = listener
    }

    open fun startTranscribe(activity: Activity) {
        // A second start while bound is ignored, and the current text is kept.
        if (bound) return
        text.setLength(0)
        // Results arrive on the main thread, where onSegments appends them to the buffer.
        results = RxBus.getDefault().toObservable(WebSocketReceiveRealTimeBean::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe { onSegments(it) }
        (listener as? RecordingViewController)?.showTranscribing()
        AudioSyncController.startSync(sessionId)
        RealTimeWebSocketService.bindToService(RecordType.AUDIO_TRANSCRIPTION.value, sessionId, activity, connection)
        bound = true
    }

    /**
     * Sync is stopped and the subscription disposed even when nothing is bound, so a repeated call
     * only stops sync again.
     */
    open fun stopTranscribe(context: Context) {
        AudioSyncController.stopSync()
        if (bound) {
            RealTimeWebSocketService.unbindFromService(context, connection)
            bound = false
        }
        results?.dispose()
        results = null
    }

    fun addMark() {
        // A mark on empty text adds nothing. Otherwise a newline starts the next line, so "abc"
        // becomes "abc\n".
        if (text.isNotEmpty()) {
            text.append('\n')
            (listener as? RecordingViewController)?.setTranscribeText(text.toString())
        }
    }

    private fun onSegments(bean: WebSocketReceiveRealTimeBean) {
        // Only segments with finalStatus true are appended, and interim ones are dropped. A null
        // list adds nothing, but the text is still sent again.
        bean.segmentList?.filter { it.finalStatus }?.forEach { text.append(it.result) }
        (listener as? RecordingViewController)?.setTranscribeText(text.toString())
    }

    open fun destroy() {
        stopTranscribe(fragment.appContext)
        listener = null
    }
}

/**
 * Before Android Q: records the session itself (RealtimeAudioRecorder into RealtimeMp3Encoder's MP3
 * file) and transcribes the same audio when asked. States: 1 initial, 2 recording, 3 paused,
 * 4 stopped.
 */
class RealTimeRecordingController(fragment: NewNoteFragment<*>) : RealTimeText(fragment) {
    private val recorder = RealtimeAudioRecorder()

    fun getState(): Int = recorder.currentState

    fun setRecordingListener(listener: com.evernote.audio.RecordingService.RecordingListener?) {
        recorder.setListener(listener)
    }

    fun startRecording(fileName: String, completion: Runnable?, stopCallback: Runnable?, sizeLimit: Long) {
        // The file name doubles as the session id for sync and recognition.
        sessionId = fileName
        RealtimeMp3Encoder.startEncoding(fileName, completion, stopCallback, sizeLimit)
        recorder.startRecording()
    }

    fun pauseRecording() = recorder.pauseRecording()

    fun resumeRecording() = recorder.resumeRecording()

    fun stopRecording() {
        recorder.stopRecording()
        RealtimeMp3Encoder.stopEncoding()
    }

    override fun startTranscribe(activity: Activity) {
        // Transcription is switched on in the recorder before the subscription and the binding are
        // set up.
        recorder.enableTranscription()
        super.startTranscribe(activity)
    }

    override fun stopTranscribe(context: Context) {
        recorder.disableTranscription()
        super.stopTranscribe(context)
    }

    override fun destroy() {
        super.destroy()
        // States 2 and 3 are recording and paused. Only in those states are the recording stopped
        // and the encoder closed.
        if (recorder.currentState == 2 || recorder.currentState == 3) stopRecording()
    }
}

/**
 * From Android Q on the recording service records the session; this transcribes it from a second
 * capture of the microphone (AudioTranscribeRecorder), which Q allows next to the recording.
 */
class RealTimeTranscribeController(fragment: NewNoteFragment<*>) : RealTimeText(fragment) {
    private val recorder = AudioTranscribeRecorder()

    fun setFileName(fileName: String) {
        sessionId = fileName
    }

    override fun startTranscribe(activity: Activity) {
        super.startTranscribe(activity)
        // The transcribe recorder starts after subscription, sync and binding are set up, and in
        // stopTranscribe it stops before they are torn down.
        recorder.start()
    }

    override fun stopTranscribe(context: Context) {
        recorder.stop()
        super.stopTranscribe(context)
    }

    fun stopRecording() {
        // Stops only the transcribe recorder. The binding and the subscription stay until
        // stopTranscribe or destroy.
        recorder.stop()
    }
}
