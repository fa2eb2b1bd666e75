/*
 * Broadcast receiver that, for any intent it receives, hides the free-trials inspirational card
 * when the fragment's account is paid; for an unpaid account it does nothing.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.messages.InspirationalCards;

class FreeTrialsCardReceiver extends BroadcastReceiver {
	FreeTrialsCardReceiver(final NoteListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	final NoteListFragment fragment;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (this.fragment.getAccount().getInfo().isPaidAccount()) {
			InspirationalCards.hideFreeTrialsCard(this.fragment.getAccount());
		}
	}
}
