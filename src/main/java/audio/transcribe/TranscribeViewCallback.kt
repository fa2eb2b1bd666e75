package audio.transcribe

import android.app.Activity

/**
 * Presentation side of transcription; every method except showError receives the activity.
 */
interface TranscribeViewCallback {
    fun showNoNetwork(activity: Activity)
    fun showNetworkUnstableDialog(activity: Activity)
    fun showOptionalHint(activity: Activity)
    fun showTranscribeStoppedDialog(activity: Activity, endTime: String?)
    fun showCannotTranscribeDialog(activity: Activity, text: String?)
    fun showNoQuotaDialog(activity: Activity, time: String?)
    fun showError(text: String?)
}
