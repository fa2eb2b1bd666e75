/*
 * Implements TranscribeViewCallback with dialogs and toasts for transcription problems: missing
 * quota, no network or an unstable one, errors, an in-progress hint, a stopped transcription and
 * content that cannot be transcribed. Only the quota dialog depends on sourceType. sourceType
 * picks the tracking event reported when that dialog shows and when its action starts the payment
 * screen. Every other dialog gets a Runnable whose run is empty.
 */
package transcribe

import android.app.Activity
import app.speech.AudioType
import app.tracking.TrackingParamKey
import app.tracking2.EventTracker
import audio.transcribe.TranscribeViewCallback
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.wallet.TranscriptionsPaymentActivity
import dialog.DialogHelper

open class TranscribeDialogs(val sourceType: Int): TranscribeViewCallback {

    override fun showNoQuotaDialog(activity: Activity, source: String?) {
        val report = HashMap<TrackingParamKey, String>()
        report[TrackingParamKey.USER_ID] = AppComponents.accountManager().activeAccountOrDefault.userId.toString()
        // Stays empty when sourceType matches none of the three audio types; in that case no show
        // event is reported, and the click reports an empty action through reportNoteEditorEvent.
        var actionString = ""
        if (sourceType == AudioType.AUDIO_MATERIAL.value) {
            EventTracker.reportLibraryEvent("asr_time_limit", "show_time_limit", source)
            actionString = "click_buy"
        } else if (sourceType == AudioType.AUDIO_UNO_NOTE.value) {
            EventTracker.reportUnoNoteEvent("audio_asr_show_time_limit", source)
            actionString = "audio_asr_click_buy"
        } else if (sourceType == AudioType.AUDIO_SUPER_NOTE.value) {
            EventTracker.reportNoteEditorEvent(AudioType.AUDIO_SUPER_NOTE.value, "audio_show_asr_time_limit", source)
            actionString = "audio_click_asr_buy"
        }
        DialogHelper.buildDialog(activity, activity.getString(R.string.dialog_no_transcribe_quota_title),
                activity.getString(R.string.dialog_no_transcribe_quota_message),
                activity.getString(R.string.dialog_no_transcribe_quota_btn_ok),
                activity.getString(R.string.dialog_no_transcribe_quota_btn_no),
                Runnable {
                    TranscriptionsPaymentActivity.start(activity)
                    if (sourceType == AudioType.AUDIO_MATERIAL.value) {
                        EventTracker.reportLibraryEvent("asr_time_limit",
                                actionString, source)
                    } else {
                        EventTracker.reportNoteEditorEvent(sourceType, actionString, source)
                    }
                }, QuotaDismiss()).show()
    }

    override fun showNoNetwork(activity: Activity) {
        // Title and message are joined with a newline into one toast.
        ToastUtils.showText(activity.getString(R.string.dialog_no_network_title) + "\n"
                + activity.getString(R.string.dialog_no_network_message), 1)
    }

    override fun showNetworkUnstableDialog(activity: Activity) {
        DialogHelper.buildDialog(activity, activity.getString(R.string.dialog_network_unstable_title),
                activity.getString(R.string.dialog_network_unstable_message),
                activity.getString(R.string.dialog_network_unstable_btn_ok),
                "", NetworkUnstableDismiss, null).show()
    }

    override fun showError(message: String?) {
        ToastUtils.showText(message, 1)
    }

    override fun showOptionalHint(activity: Activity) {
        DialogHelper.buildDialog(activity, "",
                activity.getString(R.string.dialog_audio_is_transcribing),
                activity.getString(R.string.dialog_no_network_btn_ok),
                "", TranscribingDismiss, null).show()
    }

    override fun showTranscribeStoppedDialog(activity: Activity, time: String?) {
        DialogHelper.buildDialog(activity, activity.getString(R.string.dialog_transcribe_stopped_title),
                String.format(activity.getString(R.string.dialog_transcribe_stopped_message), time,
                        activity.getString(R.string.units_hours)), activity.getString(R.string.dialog_transcribe_stopped_btn_ok),
                "", AudioStoppedDismiss, null).show()
    }

    override fun showCannotTranscribeDialog(activity: Activity, text: String?) {
        // The caller's text is used as the message as given, with no formatting.
        DialogHelper.buildDialog(activity,
                activity.getString(R.string.cannot_transcribe_title),
                text ,activity.getString(R.string.dialog_no_network_btn_ok),
                "", CannotTranscribeDismiss, null).show()
    }

    /**
     * No-op Runnable handed to the dialog builder; the other dismiss types below are likewise
     * empty.
     */
    object CannotTranscribeDismiss : Runnable {
        override fun run() {
        }
    }

    object TranscribingDismiss : Runnable {
        override fun run() {
        }
    }

    /**
     * A class rather than an object, so each quota dialog gets a new instance.
     */
    class QuotaDismiss : Runnable {
        override fun run() {
        }
    }

    object NetworkUnstableDismiss : Runnable {
        override fun run() {
        }
    }

    object AudioStoppedDismiss : Runnable {
        override fun run() {
        }
    }

}
