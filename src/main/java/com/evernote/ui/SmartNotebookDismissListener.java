/*
 * Cancel listener for the smart notebook help: cancelling sets helpHidden and clears helpShowing,
 * and the activity stays open.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class SmartNotebookDismissListener implements DialogInterface.OnCancelListener {
    final SmartNotebookSettingsActivity activity;

    SmartNotebookDismissListener(SmartNotebookSettingsActivity smartnotebooksettingsactivity) {
        activity = smartnotebooksettingsactivity;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        activity.helpHidden = true;
        activity.helpShowing = false;
    }
}
