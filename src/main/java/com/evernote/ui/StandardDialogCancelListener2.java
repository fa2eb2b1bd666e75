/*
 * Cancel handler that just finishes the StandardDialogActivity, so cancelling the dialog closes
 * its host screen.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class StandardDialogCancelListener2 implements DialogInterface.OnCancelListener {
	StandardDialogCancelListener2(final StandardDialogActivity activity) {
		super();
		this.activity = activity;
	}

	final StandardDialogActivity activity;

	@Override
	public void onCancel(final DialogInterface dialog) {
		this.activity.finish();
	}
}
