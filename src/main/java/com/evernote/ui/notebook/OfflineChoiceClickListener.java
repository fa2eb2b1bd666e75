/*
 * Handles the offline dialog's done button. A checked box links the notebook with SharingLevel.ALL
 * and tracks "set_offline". An unchecked box uses SharingLevel.META and tracks "ignore_offline".
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.evernote.client.tracker.Tracker;

import app.model.enums.SharingLevel;

class OfflineChoiceClickListener implements View.OnClickListener {

    private final LinkNotebookClickListener parentListener;
    private final CheckBox checkBox;
    private final Dialog dialog;

    OfflineChoiceClickListener(LinkNotebookClickListener parentListener, CheckBox checkBox, Dialog dialog) {
        this.parentListener = parentListener;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SharingLevel level;
        if (checkBox.isChecked()) {
            Tracker.trackEvent("shared_notebook", "recipient", "set_offline", 0L);
            level = SharingLevel.ALL;
        } else {
            Tracker.trackEvent("shared_notebook", "recipient", "ignore_offline", 0L);
            level = SharingLevel.META;
        }

        parentListener.fragment.linkSharedNotebook(parentListener.linkedNotebookInfo, level);
        // dismiss() does not fire the dialog's cancel listener, so the notebook is linked only
        // once.
        dialog.dismiss();
    }
}
