package audio.transcribe

import android.app.Activity

/**
 * Presentation side of transcription; every method except showError receives the possibly null
 * activity.
 */
interface TranscribeViewCallback {
    fun showStart(activity: Activity?)
    fun showStop(activity: Activity?)
    fun showPause(activity: Activity?)
    fun showPartialText(activity: Activity?, text: String?)
    fun showFinalText(activity: Activity?, text: String?)
    fun showTimeUpdate(activity: Activity?, text: String)
    fun showError(text: String?)
}
