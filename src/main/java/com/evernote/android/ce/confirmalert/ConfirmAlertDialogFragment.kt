/*
 * Builds an alert from the request's optional title, body and button texts. The positive button,
 * the negative button and a cancel each go through answer. Answer reports at most one result per
 * fragment instance, tagged with the request's correlationId, to whichever listener is found.
 */
package com.evernote.android.ce.confirmalert

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.ui.helper.ENAlertDialogBuilder
import confirmalert.ConfirmAlertListener

/**
 * Shows an editor's confirmation alert (argument "SI_REQUEST_KEY": the [ConfirmAlertRequest]) and
 * reports the answer to the parent fragment (or host activity) when it is a [ConfirmAlertListener].
 * Dismissing the alert counts as cancelled.
 */
class ConfirmAlertDialogFragment : DialogFragment() {

    /**
     * Reads the arguments on each access and throws if the parcelable is missing.
     */
    private val request: ConfirmAlertRequest
        get() = requireArguments().getParcelable("SI_REQUEST_KEY")!!

    /**
     * Ensures one fragment instance reports at most one result.
     */
    private var answered = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val request = request
        val builder = ENAlertDialogBuilder(requireContext())
        request.titleText?.let { builder.setTitle(it) }
        request.bodyText?.let { builder.setMessage(it) }
        // A null button text falls back to the platform's OK or Cancel string.
        builder.setPositiveButton(request.confirmText ?: getString(android.R.string.ok)) { _, _ ->
            answer(ConfirmAlertResult.CONFIRMED)
        }
        builder.setNegativeButton(request.cancelText ?: getString(android.R.string.cancel)) { _, _ ->
            answer(ConfirmAlertResult.CANCELLED)
        }
        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Back press or an outside touch reaches here and reports CANCELLED.
        answer(ConfirmAlertResult.CANCELLED)
    }

    private fun answer(result: ConfirmAlertResult) {
        if (answered) {
            return
        }
        answered = true
        // The parent fragment takes precedence over the activity. If neither implements the
        // listener, the result is dropped.
        val listener = (parentFragment as? ConfirmAlertListener) ?: (activity as? ConfirmAlertListener)
        listener?.onConfirmAlertResult(request.correlationId, result)
    }
}
