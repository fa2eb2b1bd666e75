/*
 * Cancel handler for the settings screen that logs the cancel, removes managed dialog 3 and
 * finishes the PostItSettingsActivity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class PostItSettingsCancelListener implements DialogInterface.OnCancelListener {
	PostItSettingsCancelListener(final PostItSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	final PostItSettingsActivity activity;

	@Override
	public void onCancel(final DialogInterface dialog) {
		PostItSettingsActivity.LOGGER.debug("finishing activity cancelled", null);
		this.activity.removeDialog(3);
		this.activity.finish();
	}
}
