/*
 * Routes transcription events to on-screen feedback. The constructor picks a
 * TranscribeDialogHandler for the real-time audio type and TranscribeDialogs for any other type.
 * Each TranscribeListener event is then forwarded to one view method. Every event except onError
 * needs a non-null activity and is silently dropped without one, while onError still reaches
 * showError. Custom events bypass the view callback and go to a SubmittedDialog instead.
 */
package audio.transcribe

import android.app.Activity
import app.speech.AudioType
import com.obnevio.audiotranscribe.realtime.TranscribeDialogHandler
import transcribe.SubmittedDialog
import transcribe.TranscribeDialogs

class TranscribeController(private val activity: Activity?, type: Int) : TranscribeListener {

    private var viewCallback: TranscribeViewCallback? = null

    private var transcriber: SubmittedDialog? = null

    init {
        // The choice is fixed here; a type equal to AudioType.AUDIO_REAL_TIME.value selects the
        // real-time handler, and every other value, including unknown ones, falls back to
        // TranscribeDialogs.
        viewCallback = if (type == AudioType.AUDIO_REAL_TIME.value) TranscribeDialogHandler(type) else TranscribeDialogs(type)
        transcriber = SubmittedDialog()
    }

    override fun onStart() {
        activity?.let { viewCallback?.showNoNetwork(it) }
    }

    override fun onStop() {
        activity?.let { viewCallback?.showNetworkUnstableDialog(it) }
    }

    override fun onPause() {
        activity?.let { viewCallback?.showOptionalHint(it) }
    }

    override fun onPartialText(text: String?) {
        activity?.let { viewCallback?.showTranscribeStoppedDialog(it, text) }
    }

    override fun onFinalText(text: String?) {
        activity?.let { viewCallback?.showCannotTranscribeDialog(it, text) }
    }

    override fun onTimeUpdate(timeMillis: String) {
        activity?.let { viewCallback?.showNoQuotaDialog(it, timeMillis) }
    }

    override fun onError(text: String?) {
        viewCallback?.showError(text)
    }


    override fun onCustomEvent(vararg args: Any?) {
        // The event must carry at least two arguments, and the second must be a non-null String.
        // args[0] is ignored, and fewer arguments or another type throw.
        activity?.let { transcriber?.showSubmittedDialog(it, args[1] as String) }
    }
}
