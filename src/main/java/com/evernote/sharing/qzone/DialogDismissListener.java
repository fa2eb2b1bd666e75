/*
 * Closes two dialogs when the view is clicked: first the dialog it was given, then the presenter's
 * dialog. It casts the builder's listener to QzonePresenter to reach that dialog.
 */
package com.evernote.sharing.qzone;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements android.view.View.OnClickListener {

    private final YXQzoneDialogBuilder builder;
    private final Dialog dialog;

    DialogDismissListener(YXQzoneDialogBuilder builder, Dialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        ((QzonePresenter) builder.listener).dialog.dismiss();
    }
}
