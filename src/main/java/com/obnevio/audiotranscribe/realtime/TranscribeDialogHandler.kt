/*
 * Shows the real-time transcription dialogs and toasts that the TranscribeDialogs base type
 * declares, building them from string resources through DialogHelper or ToastUtils. The no-quota
 * dialog also reports analytics events through EventTracker, when it appears and when either of
 * its actions runs. Each of those events carries the time value the dialog was given.
 */
package com.obnevio.audiotranscribe.realtime

import android.app.Activity
import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.wallet.TranscriptionsPaymentActivity
import dialog.DialogHelper
import app.tracking2.EventTracker
import transcribe.TranscribeDialogs

class TranscribeDialogHandler(dialogType: Int) :
        TranscribeDialogs(dialogType) {

    /**
     * 实时转写达到最大时限 显示对话框
     */
    override fun showTranscribeStoppedDialog(activity: Activity, endTime: String?) {
        val stringBuilder = StringBuilder()
        try {
            // endTime is read as a count of seconds: "150" gives 150 / 60 = 2 and is shown as 2
            // minutes, dropping the remaining 30 seconds, while "45" gives 0 and is shown as "45"
            // seconds.
            if (java.lang.Long.parseLong(endTime) / 60 > 0) {
                stringBuilder.append(
                        activity.getString(R.string.dialog_transcribe_stopped_message_rt).format(java.lang.Long.parseLong(endTime) / 60,
                                activity.getString(R.string.units_minutes)))
            } else {
                stringBuilder.append(
                        activity.getString(R.string.dialog_transcribe_stopped_message_rt).format(endTime,
                                activity.getString(R.string.units_seconds)))
            }
        } catch (e: Exception) {
            // A null or non-numeric endTime makes parseLong throw, and the raw text is then shown
            // with the seconds unit.
            e.printStackTrace()
            stringBuilder.append(
                    activity.getString(R.string.dialog_transcribe_stopped_message_rt).format(endTime,
                            activity.getString(R.string.units_seconds)))
        }
        DialogHelper.buildDialog(activity,
                activity.getString(R.string.dialog_transcribe_stopped_title),
                stringBuilder.toString(),
                activity.getString(R.string.dialog_transcribe_stopped_btn_ok),
                "",
                DismissStoppedAction, null
        ).show()
    }

    override fun showNoNetwork(activity: Activity) {
        // Puts the no-network title and message on two lines of one long toast instead of a
        // dialog.
        ToastUtils.showText(StringBuilder().append(
                activity.getString(R.string.dialog_no_network_title))
                .append("\n")
                .append(activity.getString(R.string.dialog_no_network_message))
                .toString(), Toast.LENGTH_LONG)
    }

    override fun showOptionalHint(activity: Activity) {
    }

    override fun showNetworkUnstableDialog(activity: Activity) {
        DialogHelper.buildDialog(activity,
                activity.getString(R.string.dialog_network_unstable_title),
                activity.getString(R.string.dialog_network_unstable_message_rt),
                activity.getString(R.string.dialog_network_unstable_btn_ok),
                "",
                DismissNetworkUnstableAction, null).run {
            show()
        }
    }

    /**
     * 转写时间用完
     */
    @Suppress("HardCodedStringLiteral")
    override fun showNoQuotaDialog(activity: Activity, time: String?) {
        // The shown event is reported before the dialog is built.
        EventTracker.reportRealTimeEvent("audio_recording_show_asr_time_useup", time)
        DialogHelper.buildDialog(activity,
                activity.getString(R.string.dialog_no_transcribe_quota_title),
                activity.getString(R.string.dialog_no_transcribe_quota_message_rt),
                activity.getString(R.string.dialog_no_transcribe_quota_btn_ok),
                activity.getString(R.string.dialog_no_transcribe_quota_btn_no_rt),
                Runnable {
                    // Opens the payment screen, then reports the buy click with the same time
                    // value.
                    TranscriptionsPaymentActivity.start(activity)
                    EventTracker.reportRealTimeEvent("audio_recording_click_asr_time_useup_buy", time)
                }, ContinueTranscribeRunnable(time)).show()
    }

    /**
     * Only reports the continue click, carrying the time value passed to showNoQuotaDialog.
     */
    class ContinueTranscribeRunnable(private val time: String?) : Runnable {
        override fun run() {
            EventTracker.reportRealTimeEvent("audio_recording_click_asr_time_useup_continue", time)
        }
    }

    /**
     * No-op action passed for the stopped dialog's button, so pressing it runs no extra code
     * beyond what DialogHelper does.
     */
    private object DismissStoppedAction : Runnable {
        override fun run() {}
    }

    private object DismissNetworkUnstableAction : Runnable {
        override fun run() {}
    }
}
