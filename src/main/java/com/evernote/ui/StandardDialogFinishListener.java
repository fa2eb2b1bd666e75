/*
 * Any button click on the dialog finishes the given activity. The button index and the dialog
 * activity argument are both ignored.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogFinishListener implements DialogInterface.OnClickListener {
    final Activity activity;

    StandardDialogFinishListener(StandardDialogActivity dialogActivity, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
