/*
 * Cancel listener that closes the smart notebook settings screen: it logs the cancellation,
 * removes dialog 3 and then finishes the activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class SmartNotebookCancelListener implements DialogInterface.OnCancelListener {
    final SmartNotebookSettingsActivity activity;

    SmartNotebookCancelListener(SmartNotebookSettingsActivity smartnotebooksettingsactivity) {
        activity = smartnotebooksettingsactivity;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        SmartNotebookSettingsActivity.LOGGER.info("finishing activity cancelled", null);
        activity.betterRemoveDialog(3);
        activity.finish();
    }
}
