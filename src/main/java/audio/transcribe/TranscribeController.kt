package audio.transcribe

import android.app.Activity
import app.speech.AudioType
import com.obnevio.audiotranscribe.realtime.TranscribeDialogHandler
import transcribe.SubmittedDialog
import transcribe.TranscribeDialogs

/**
 * Forwards transcription events to a view callback chosen once, at construction, by audio type.
 */
class TranscribeController(private val activity: Activity?, type: Int) : TranscribeListener {

    private var viewCallback: TranscribeViewCallback? = null

    private var transcriber: SubmittedDialog? = null

    init {
        // Real-time audio gets TranscribeDialogHandler; every other type value falls back to
        // TranscribeDialogs.
        viewCallback = if (type == AudioType.AUDIO_REAL_TIME.value) TranscribeDialogHandler(type) else TranscribeDialogs(type)
        transcriber = SubmittedDialog()
    }

    override fun onStart() {
        viewCallback?.showStart(activity)
    }

    override fun onStop() {
        viewCallback?.showStop(activity)
    }

    override fun onPause() {
        viewCallback?.showPause(activity)
    }

    override fun onPartialText(text: String?) {
        viewCallback?.showPartialText(activity, text)
    }

    override fun onFinalText(text: String?) {
        viewCallback?.showFinalText(activity, text)
    }

    override fun onTimeUpdate(timeMillis: String) {
        viewCallback?.showTimeUpdate(activity, timeMillis)
    }

    override fun onError(text: String?) {
        viewCallback?.showError(text)
    }


    /**
     * Expects at least two arguments with a String at index 1; fewer throws an index exception, a
     * non-String throws a cast exception.
     */
    override fun onCustomEvent(vararg args: Any?) {
        transcriber?.showSubmittedDialog(activity, args[1] as String)
    }
}
