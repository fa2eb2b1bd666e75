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
        // The dialog is dismissed before the share dialog opens. The share data is read from the
        // holder's fragment at the moment of the click.
        dialog.dismiss();
        ShareNoteDialog.show4(holder.fragment.mActivity, holder.fragment.shareTarget, holder.fragment.getNoteTitle(),
                holder.fragment.getShareOptions(), holder.fragment.noteHelper.getShareInfo(), holder.shareType);
    }
}
