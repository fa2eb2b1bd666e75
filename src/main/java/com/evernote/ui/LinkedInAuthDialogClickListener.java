/*
 * Dialog click handler that starts LinkedInAuthActivity for result with request code 9, using the
 * fragment's account. If the fragment has no host activity, it logs an error and starts nothing.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class LinkedInAuthDialogClickListener implements DialogInterface.OnClickListener {
	LinkedInAuthDialogClickListener(final ContextPreferenceFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	final ContextPreferenceFragment fragment;
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		ContextPreferenceFragment.LOGGER.debug("showLinkedInAuthenticationDialog - onClick called", null);
		// Starting an activity needs a host; without one, the click is logged and dropped.
		if (fragment.hostActivity == null) {
			ContextPreferenceFragment.LOGGER.error("showLinkedInAuthenticationDialog - getActivity() returned null; aborting", null);
			return;
		}
		fragment.startActivityForResult(LinkedInAuthActivity.createIntent(fragment.getAccount()), 9);
	}
}
