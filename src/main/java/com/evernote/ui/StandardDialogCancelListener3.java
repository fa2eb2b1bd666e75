/*
 * Cancelling the dialog finishes the given activity. The dialog activity passed to the constructor
 * is not stored.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Activity activity;

    StandardDialogCancelListener3(StandardDialogActivity dialogActivity, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
