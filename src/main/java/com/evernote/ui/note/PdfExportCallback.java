/*
 * A callback for saving a note as PDF: on success it asks whether to open the new note, and on
 * failure it logs the reason.
 */
package com.evernote.ui.note;

import android.app.AlertDialog;

import com.obnevio.evertask.R;

import callbacks.ItemActionListener;
import logging.Logger2;
class PdfExportCallback implements ItemActionListener {
    final CeNoteFragment fragment;

    PdfExportCallback(CeNoteFragment CeNoteFragment) {
        this.fragment = CeNoteFragment;
    }

    @Override
    public void onItemSelected(String guid) {
        // The dialog is built on the UI thread through mActivity, so mActivity must be non-null
        // when onItemSelected is called.
        fragment.mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CeNoteFragment.LOG20.debug("jdoe guid = " + guid, null);
                // The dialog cannot be cancelled, so the user must choose: No only dismisses it,
                // and Yes opens the note with the received guid and finishes the current screen.
                new AlertDialog.Builder(fragment.getContext())
                        .setTitle(fragment.getResources().getString(R.string.note_to_pdf_success))
                        .setMessage(fragment.getResources().getString(R.string.go_to_pdf_note)).setCancelable(false)
                        .setNegativeButton(fragment.getResources().getString(R.string.no),
                                new DismissDialogListener(fragment))
                        .setPositiveButton(fragment.getResources().getString(R.string.yes),
                                new OpenNoteClickListener(fragment, guid)).create().show();
            }
        });
    }

    @Override
    public void onItemRemoved(String reason) {
        // A failure shows nothing to the user; the reason is only logged.
        Logger2.log("save pdf to note failed = " + reason);
    }
}
