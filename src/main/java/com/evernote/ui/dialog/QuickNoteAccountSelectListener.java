/*
 * Handles a spinner pick in the quick-note dialog by choosing the target notebook for the picked
 * account and then switching the dialog to that account. It writes selectedNotebookGuid,
 * useBusinessNotebook and isLinkedNotebook straight onto the activity it holds, and always before
 * setAccount runs. If the pick needs a default business notebook that is not set, it opens a
 * picker with request code 1003 and leaves the dialog's account unchanged.
 */
package com.evernote.ui.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.evernote.AppPreferences;
import com.evernote.client.AccountUtils;
import com.evernote.client.BaseAccount;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.util.AppComponents;

class QuickNoteAccountSelectListener implements AdapterView.OnItemSelectedListener
{
	final QuickNoteDialogActivity activity;
	
	QuickNoteAccountSelectListener(QuickNoteDialogActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
	{
		final BaseAccount account = activity.accountAdapter.getItem(position);
		QuickNoteDialogActivity.LOGGER.debug("onItemSelected(): switch from " + activity.getAccount().getUserId() + " to " + account.getUserId(),null);
		
		// When isNotInvalidated is true the personal default notebook is used and both flags are
		// cleared; otherwise the default business notebook is used and both flags are set.
		if (account.isNotInvalidated()) {
			activity.selectedNotebookGuid = account.getInfo().getDefaultNotebookGuid();
			activity.useBusinessNotebook = false;
			activity.isLinkedNotebook = false;
		} else {
			final String notebookGuid = account.getInfo().getDefaultBusinessNotebook();
			// With the BusinessSettings test preference enabled, an empty guid skips the picker
			// and is stored as it is.
			if (TextUtils.isEmpty(notebookGuid) && !AppPreferences.TestPreferences.BusinessSettings.isEnabled()) {
				// No default business notebook yet: let the user pick one and restore the previous selection
				Intent intent = new Intent(activity, DefaultBusinessNotebookActivity.class);
				AppComponents.accountManager().putAccountInIntent(intent, account);
				activity.startActivityForResult(intent, 1003);
				
				// getAccount still returns the previous account here because setAccount has not
				// run; getPosition gives -1 when it is absent, hence the range check.
				int lastAccountPosition = activity.accountAdapter.getPosition(activity.getAccount());
				if (lastAccountPosition >= 0 && lastAccountPosition < activity.accountAdapter.getCount()) {
					// Moving the spinner back to a different position calls this listener again,
					// this time with the previous account.
					activity.accountSpinner.setSelection(lastAccountPosition);
				}
				return;
			}
			activity.selectedNotebookGuid = notebookGuid;
			activity.useBusinessNotebook = true;
			activity.isLinkedNotebook = true;
		}
		
		AppPreferences.quickNotificationNoteContext.setValue(AccountUtils.getEffectiveUserId(account));
		
		activity.setAccount(account, false);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView)
	{
		
	}
}
