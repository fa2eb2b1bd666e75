/*
 * Negative-button handler that calls handleDialogChoice with the stored activity, false and true.
 * It ignores which button id arrived.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogNegativeListener implements DialogInterface.OnClickListener {

    final StandardDialogActivity dialogActivity;

    final Activity activity;

    StandardDialogNegativeListener(StandardDialogActivity dialogActivity, Activity activity) {
        this.dialogActivity = dialogActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialogActivity.handleDialogChoice(this.activity, false, true);
    }
}
