/*
 * Gathers a note's exportable attachments on a worker thread, then shows a dialog listing them for
 * export. onPreExecute shows dialog 306 unless the fragment has exited. doInBackground fills two
 * fresh lists through the fragment. onPostExecute builds the list dialog from those lists and
 * removes dialog 306. The list fields are written on the worker thread and read only after it
 * finishes.
 */
package com.evernote.ui.note

import android.app.AlertDialog
import android.os.AsyncTask
import com.evernote.note.composer.Attachment
import com.evernote.ui.helper.AttachmentExportAdapter
import com.obnevio.evertask.R

internal class ExportAttachmentsTask(private val fragment: SingleNoteFragment) : AsyncTask<Void?, Void?, String?>() {
    private var exportItems: ArrayList<AttachmentExportAdapter.ExportItem>? = null
    private var attachments: ArrayList<Attachment>? = null
    override fun onPreExecute() {
        super.onPreExecute()
        // Cancelling here means onPostExecute never runs, so dialog 306 is never shown.
        if (fragment.mbIsExited) {
            cancel(false)
            return
        }
        fragment.showDialog(306)
    }

    override fun doInBackground(vararg params: Void?): String? {
        if (!isCancelled && !fragment.mbIsExited) {
            attachments = ArrayList()
            exportItems = ArrayList()
            // If the fragment exited while the task was queued, the lists stay null and the
            // adapter receives nulls.
            fragment.addUnsavedResources(attachments, exportItems)
        }
        return null
    }

    override fun onPostExecute(result: String?) {
        // The dialog is shown only while the fragment is attached and allows the export choice.
        if (!fragment.isAttachedToActivity || !fragment.isExportDialogAllowed()) {
            // Dialog 306 is removed only while the fragment is still attached.
            if (fragment.isAttachedToActivity) {
                fragment.removeDialog(306)
            }
            return
        }
        val activity = fragment.mActivity
        val adapter = AttachmentExportAdapter(activity, attachments, exportItems)
        val builder: AlertDialog = AlertDialog.Builder(activity)
            .setTitle(R.string.export_res)
            .setCancelable(true)
            .setAdapter(adapter, CancelDialogListener(fragment))
            .setNegativeButton(R.string.cancel, NoOpDialogListener(fragment))
            .setOnCancelListener(NoOpCancelListener(fragment))
            .setPositiveButton(R.string.ok, ItemSelectionClickListener(fragment, adapter))
            .create()
        // This is set after create() so it replaces the item listener that setAdapter installed,
        // and row taps go to CheckItemClickListener.
        builder.listView.onItemClickListener =
            CheckItemClickListener(fragment, adapter)
        builder.show()
        // Dialog 306 is removed only after the attachment list dialog is on screen.
        fragment.removeDialog(306)
    }

}
