package com.evernote.ui.note;

import com.evernote.util.ThreadUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import callbacks.ItemActionListener;

/**
 * Result of turning the note into a new PDF note: the new note is announced, a failure is shown.
 */
final class PdfNoteCreatorListener implements ItemActionListener {
    private final CeNoteFragment fragment;

    PdfNoteCreatorListener(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    /** The PDF note was saved under this guid. */
    @Override
    public void onItemSelected(String noteGuid) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAttachedToActivity()) {
                    ToastUtils.show(R.string.convert_success);
                }
            }
        });
    }

    /** Saving the PDF note failed (the error text). */
    @Override
    public void onItemRemoved(String error) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAttachedToActivity()) {
                    ToastUtils.show(R.string.operation_failed);
                }
            }
        });
    }
}
