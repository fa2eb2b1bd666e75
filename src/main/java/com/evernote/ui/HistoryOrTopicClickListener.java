/*
 * Click listener whose behaviour is chosen by kind. Kind 0 treats the target as a
 * NoteInfoFragment: it opens note history for premium-or-above accounts, shows an upgrade paywall
 * otherwise, and tracks the click either way. Any other kind forwards the click to
 * EverhubTopicListActivity.handleViewClick.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.note.noteversion.HistoryListActivity;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;

import app.paywall.UpgradePaywallDialog;

public final class HistoryOrTopicClickListener implements View.OnClickListener {
	/**
	 * Decides how target is cast in onClick, so the two must be passed as a matching pair.
	 */
	public final int kind;
	public final Object target;

	public HistoryOrTopicClickListener(Object obj, int kd) {
		super();
		this.kind = kd;
		this.target = obj;
	}

	// kind 0 handles the note history entry of NoteInfoFragment; any other kind the topic list
	@Override
	public final void onClick(View view) {
		switch (this.kind) {
			case 0: {
				NoteInfoFragment fragment = (NoteInfoFragment) this.target;
				boolean isPremiumOrBetter = fragment.getAccount().getInfo().isPremiumOrAbove();
				NoteInfoFragment.LOGGER.debug( "##### initHistoryView isPremiumOrBetter = " + isPremiumOrBetter, null);
				// Premium-or-above accounts go to the history list and this activity is finished;
				// other accounts see the paywall dialog for the same note.
				if (isPremiumOrBetter) {
					HistoryListActivity.start(fragment.getOwnerActivity(), fragment.noteGuid);
					fragment.finishActivity();
				} else {
					new UpgradePaywallDialog(fragment.getContext(), fragment.noteGuid, fragment.getAccount()).show();
				}
				// Tracked in both branches, with the note guid and user id packed into one label
				// string.
				Tracker.trackEvent("RTE", "click_noteversion", "from_notedetail", "note_id=" + fragment.noteGuid + ",user_id=" + fragment.getAccount().getUserId());
				return;
			}
			default: {
				// The target must be an EverhubTopicListActivity here, or the cast throws.
				EverhubTopicListActivity.handleViewClick((EverhubTopicListActivity) this.target, view);
				return;
			}
		}
	}
}
