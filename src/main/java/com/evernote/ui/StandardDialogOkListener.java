/*
 * OK button handler for the standard dialog that resets the reintroduceCardsDuration preference,
 * then runs the activity's OK handling and finishes it.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.AppPreferences;

class StandardDialogOkListener implements View.OnClickListener {
	StandardDialogOkListener(final StandardDialogActivity activity) {
		super();
		this.activity = activity;
	}

	final StandardDialogActivity activity;

	@Override
	public void onClick(final View view) {
		// Reset happens before handleOk runs.
		AppPreferences.reintroduceCardsDuration.reset();
		StandardDialogActivity.handleOk(this.activity);
		this.activity.finish();
	}
}
