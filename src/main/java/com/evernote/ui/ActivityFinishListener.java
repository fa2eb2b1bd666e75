/*
 * Dialog button handler that passes the referenced activity to AppInstaller.updateCurrentApp and
 * then finishes that same activity, whichever button was pressed.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.evernote.common.util.AppInstaller;

class ActivityFinishListener implements DialogInterface.OnClickListener{
	ActivityFinishListener(final StandardDialogActivity activity, final Activity referencedActivity) {
		super();
		this.activity = referencedActivity;
	}

	final Activity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppInstaller.updateCurrentApp(this.activity);
		// Finishing comes after the update call, so the update is handed an activity that has not
		// yet been finished.
		this.activity.finish();
	}
}
