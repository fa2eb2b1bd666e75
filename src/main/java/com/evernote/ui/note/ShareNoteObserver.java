package com.evernote.ui.note;

import android.app.AlertDialog;

import com.obnevio.evertask.R;
import com.obnevio.share.dialog.ShareNoteDialog;
import com.obnevio.utils.ObneVioPrefs;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * On true, shows the attachments-as-files notice once and records that it was shown; on false,
 * opens the share dialog directly.
 */
class ShareNoteObserver implements Observer {
    final SingleNoteFragment fragment;
    final int shareType;

    ShareNoteObserver(SingleNoteFragment fragment, int shareType) {
        this.fragment = fragment;
        this.shareType = shareType;
    }

    @Override
    public void onNext(Object value) {
        // Unboxing throws if the emitted value is null.
        if ((Boolean) value) {
            new AlertDialog.Builder(this.fragment.mActivity)
                    .setMessage(R.string.note_share_attachments_type_file)
                    .setPositiveButton(R.string.got_it, new ShareNoteClickListener(this))
                    .create()
                    .show();
            // Stored right after showing the dialog, before the user taps the button.
            ObneVioPrefs.putBoolean(this.fragment.mActivity, "share_note_with_attachment_file", true);
        } else {
            SingleNoteFragment noteFragment = this.fragment;
            // The share dialog opens only on the false branch; after the notice, any follow-up is
            // up to the click listener.
            // Business notes are not offered for publishing; the co-space check runs on the guid.
            ShareNoteDialog.Companion.show(noteFragment.mActivity, noteFragment.noteGuid, this.fragment.getNoteTitle(),
                    !this.fragment.isBusiness, true, this.shareType);
        }
    }

    /**
     * Errors and completion are ignored, so a failed check shows nothing.
     */
    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onComplete() {
    }
}
