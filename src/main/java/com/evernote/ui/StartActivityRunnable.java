/*
 * Runnable that starts the given intent from the ContractNoUiActivity, so the launch can be posted
 * or delayed.
 */
package com.evernote.ui;

import android.content.Intent;

class StartActivityRunnable implements Runnable {
	StartActivityRunnable(final ContractNoUiActivity activity, final Intent intent) {
		super();
		this.activity = activity;
		this.intent = intent;
	}

	final ContractNoUiActivity activity;
	final Intent intent;

	@Override
	public void run() {
		this.activity.startActivity(intent);
	}
}
