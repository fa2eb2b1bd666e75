/*
 * Runnable posted to the activity's handler that shows a toast with the given text and duration,
 * unless the activity has been destroyed by then.
 */
package com.evernote.ui;

import com.evernote.util.ToastUtils;

class ToastRunnable implements Runnable {
	ToastRunnable(final WebActivity activity, final String message, final int duration) {
		super();
		this.activity = activity;
		this.message = message;
		this.duration = duration;
	}

	final WebActivity activity;
	final String message;
	final int duration;

	@Override
	public void run() {
		// Skips the toast for a destroyed activity, since the post may run after teardown.
		if (this.activity.destroyed) {
			return;
		}
		ToastUtils.showText(message, duration);
	}
}
