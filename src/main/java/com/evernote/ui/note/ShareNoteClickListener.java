/*
 * Dismisses the dialog, then opens the share dialog for the observed fragment's note with its
 * guid, its title and the holder's share type.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import com.obnevio.share.dialog.ShareNoteDialog;

class ShareNoteClickListener implements DialogInterface.OnClickListener {
    final ShareNoteObserver holder;

    ShareNoteClickListener(ShareNoteObserver shareNoteObserver) {
        this.holder = shareNoteObserver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The first flag passed is the negation of the fragment's isBusiness.
        ShareNoteDialog.Companion.show(holder.fragment.mActivity, holder.fragment.noteGuid, holder.fragment.getNoteTitle(),
                !holder.fragment.isBusiness, true, holder.shareType);
    }
}
