/*
 * Positive-button handler that calls handleDialogChoice with the stored activity, true and true.
 * It ignores which button id arrived.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogPositiveListener implements DialogInterface.OnClickListener {

    final StandardDialogActivity dialogActivity;

    final Activity activity;

    StandardDialogPositiveListener(StandardDialogActivity dialogActivity, Activity activity) {
        this.dialogActivity = dialogActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialogActivity.handleDialogChoice(this.activity, true, true);
    }
}
