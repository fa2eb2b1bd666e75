package com.evernote.ui.note;

import android.app.AlertDialog;

import com.obnevio.evertask.R;
import com.obnevio.utils.ObneVioPrefs;

import app.composer.ComposerUtils;

class ShareAttachmentObserver extends ComposerUtils {

    final CeNoteFragment fragment;

    ShareAttachmentObserver(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }

    @Override
    public void onNext(Object obj) {
        if (((Boolean) obj).booleanValue()) {
            new AlertDialog.Builder(this.fragment.mActivity).setMessage(R.string.note_share_attachments_type_file).setPositiveButton(R.string.got_it, new ActionDialogListener(this, 0)).create().show();
            // The preference is written when the notice is shown, not when the user dismisses it.
            ObneVioPrefs.putBoolean(this.fragment.mActivity, "share_note_with_attachment_file", true);
            return;
        }
        this.fragment.publishToDiscover();
    }
}
