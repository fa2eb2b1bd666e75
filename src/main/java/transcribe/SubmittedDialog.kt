/*
 * Logs the submitted data at level 3 when that level is enabled, then shows a dialog whose message
 * is formatted with that data and whose Runnable argument does nothing.
 */
package transcribe

import android.app.Activity
import com.obnevio.evertask.R
import dialog.DialogHelper
import logging.Logger2

class SubmittedDialog {
    fun showSubmittedDialog(activity: Activity, data: String?) {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "TranslateManager showTranscribeSubmittedDialog data=$data")
        }
        val dialogBuilder = DialogHelper.buildDialog(activity, activity.getString(R.string.dialog_transcribe_submitted_title),
                String.format(activity.getString(R.string.dialog_transcribe_submitted_msg), data), activity.getString(R.string.dialog_transcribe_submitted_btn_ok),
                null, SubmittedDismiss, null)
        dialogBuilder.show()
    }

    /**
     * Empty run body, so the dialog action it is passed for runs no code of its own.
     */
    object SubmittedDismiss : Runnable {
        override fun run() {
        }
    }
}
