package confirmalert

import com.evernote.android.ce.binding.ConfirmAlertResult

/** Receives the answer to an editor confirmation alert, by the alert's correlation id. */
interface ConfirmAlertListener {
    fun onConfirmAlertResult(dialogId: String, result: ConfirmAlertResult)
}
