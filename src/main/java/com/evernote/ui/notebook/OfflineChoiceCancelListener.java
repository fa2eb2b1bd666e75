/*
 * When the offline-choice dialog is cancelled, it links the notebook with SharingLevel.META, the
 * same as the feature-off path in LinkNotebookClickListener, then dismisses the dialog.
 */
package com.evernote.ui.notebook;

import android.content.DialogInterface;

import app.model.enums.SharingLevel;

class OfflineChoiceCancelListener implements DialogInterface.OnCancelListener {

    private final LinkNotebookClickListener parentListener;

    OfflineChoiceCancelListener(LinkNotebookClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        parentListener.fragment.linkSharedNotebook(parentListener.linkedNotebookInfo, SharingLevel.META);
        dialog.dismiss();
    }
}
