/*
 * Broadcast receiver that counts down a latch once for each sync-done or metadata-done broadcast,
 * letting a waiting thread continue after sync. Any other action is ignored.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.CountDownLatch;

class SyncDoneReceiver extends BroadcastReceiver {
	SyncDoneReceiver(final ContractNoUiActivity activity, final CountDownLatch latch) {
		super();
		this.latch = latch;
	}

	final CountDownLatch latch;
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Both actions share one branch, so either of them releases a waiter on a latch with count
		// 1.
		switch (intent.getAction()) {
			case "com.obnevio.action.SYNC_DONE" :
			case "com.obnevio.action.METADATA_DONE" :
			this.latch.countDown();
			ContractNoUiActivity.LOGGER.debug("ContractNoUiActivity: delayedNoteAction sync wait ended for action: " + intent.getAction(), null);
			break;
		}
	}
}
