/*
 * Variant of the quick reminder screen that carries its title, date and notebook choices across
 * activity recreation through the saved-instance bundle. onSaveInstanceState writes these values
 * under SI_ keys. onCreate reads them back after the parent has built the views, so the restored
 * values replace whatever the parent set up.
 */
package com.evernote.note.composer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import logging.Logger2;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

public class ReminderDialogActivity extends QuickReminderActivity
{
	protected static final Logger2 LOG5 = Logger2.getLogger(ReminderDialogActivity.class);

	@Override
	public String getGAName()
	{
		return ReminderDialogActivity.class.getSimpleName();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		LOG5.debug("ReminderDialogActivity:onCreate()", null);
		super.onCreate(savedInstanceState);
		final Intent i = getIntent();

		// With no intent, the screen closes with a failure toast before any saved state is
		// restored.
		if (i == null)
		{
			LOG5.error("ReminderDialogActivity:intent is null", null);
			ToastUtils.showMessageWithGravity(R.string.operation_failed, 1, 0);
			this.finish();
			return;
		}

		// Runs after super.onCreate, so titleEditText and the date label already exist when they
		// are filled; restored values replace those the parent set.
		if (savedInstanceState != null)
		{
			setReminderDate(savedInstanceState.getLong("SI_REMINDER_DATE", 0));
			titleEditText.setText(savedInstanceState.getString("SI_REMINDER_TEXT"));
			selectedNotebookGuid = savedInstanceState.getString("SI_REMINDER_NB_GUID", null);
			notebookTitle = savedInstanceState.getString("SI_REMINDER_NB_NAME", null);
			isLinkedNotebook = savedInstanceState.getBoolean("SI_REMINDER_NB_IS_LINKED", false);
			useBusinessNotebook = savedInstanceState.getBoolean("SI_PICK_IN_BUSINESS", false);
			velviTraGuid = savedInstanceState.getString("SI_CO_SPACE_GUID", null);
			velviTraNotebookGuid = savedInstanceState.getString("SI_CO_SPACE_NOTEBOOK_GUID", null);
		}
		LOG5.debug("ReminderDialogActivity:init done", null);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The date and both flags are always written, but strings only when present, so a restore
		// falls back to 0, false or null.
		outState.putLong("SI_REMINDER_DATE", reminderDate);
		final String reminderText = titleEditText.getText().toString();
		// An empty title is not saved.
		if (!TextUtils.isEmpty(reminderText))
		{
			outState.putString("SI_REMINDER_TEXT", reminderText);
		}
		if (selectedNotebookGuid != null)
		{
			outState.putString("SI_REMINDER_NB_GUID", selectedNotebookGuid);
		}
		if (notebookTitle != null)
		{
			outState.putString("SI_REMINDER_NB_NAME", notebookTitle);
		}
		if (velviTraGuid != null)
		{
			outState.putString("SI_CO_SPACE_GUID", velviTraGuid);
		}
		if (velviTraNotebookGuid != null)
		{
			outState.putString("SI_CO_SPACE_NOTEBOOK_GUID", velviTraNotebookGuid);
		}
		outState.putBoolean("SI_REMINDER_NB_IS_LINKED", isLinkedNotebook);
		outState.putBoolean("SI_PICK_IN_BUSINESS", useBusinessNotebook);
	}

}
