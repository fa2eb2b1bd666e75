package com.evernote.messaging.notesoverview.sort

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.messaging.prefs.messageAttachmentGroupOrder
import com.evernote.messaging.notesoverview.MessageAttachmentGroup
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder
import com.obnevio.evertask.R

/**
 * Lets the user pick how the shared-with-me list is sorted. The current order comes in the
 * arguments (messageAttachmentGroupOrder); the chosen one goes back to the target fragment as
 * RESULT_OK with the same extra, the direction kept.
 */
class SortOptionsDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The screen always passes its order; a dialog restored without it starts from the default.
        val current = arguments?.let { args -> runCatching { args.messageAttachmentGroupOrder }.getOrNull() }
                ?: MessageAttachmentGroupOrder.defaultOrder()
        val fields = MessageAttachmentGroup.SortField.values()
        val labels = fields.map { getString(labelOf(it)) }.toTypedArray()
        return AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(labels, current.sortField.ordinal) { dialog, which ->
                    val chosen = MessageAttachmentGroupOrder(fields[which], current.descending)
                    val data = Intent()
                    val extras = Bundle()
                    extras.messageAttachmentGroupOrder = chosen
                    data.putExtras(extras)
                    targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, data)
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
    }

    private fun labelOf(field: MessageAttachmentGroup.SortField): Int = when (field) {
        MessageAttachmentGroup.SortField.DATE_SHARED -> R.string.sort_date_shared
        MessageAttachmentGroup.SortField.TITLE -> R.string.title
        MessageAttachmentGroup.SortField.USER -> R.string.shared_by
    }
}
