/*
 * Click handler that opens TaskHomeActivity with FRAGMENT_ID 6375 and CLEAR_TOP, then dismisses
 * the dialog that held the button.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evernote.task.ui.activity.TaskHomeActivity;

class TaskHomeLaunchListener implements View.OnClickListener {
	TaskHomeLaunchListener(NoteListFragment fragment, AlertDialog dialog) {
		super();
		this.fragment = fragment;
		this.dialog = dialog;
	}

	final NoteListFragment fragment;
	final AlertDialog dialog;

	@Override
	public void onClick(final View v) {
		// Without a context no intent can be built, so the click is ignored and the dialog stays
		// open.
		if (this.fragment.getContext() == null) {
			return;
		}

		final var intent = new Intent();
		// CLEAR_TOP reuses an existing TaskHomeActivity in the task and closes the activities
		// above it, instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("FRAGMENT_ID", 6375);
		intent.setClass(this.fragment.getContext(), TaskHomeActivity.class);
		this.fragment.startActivity(intent);
		this.dialog.dismiss();
	}
}
