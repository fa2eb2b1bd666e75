/*
 * Screen for quickly creating a reminder: the user types a title, may pick a due date on a
 * separate date-time picker screen, and may choose a notebook. The title, the date and a
 * task-order time go to the auto-saving base class through createValues. They are read back
 * through restoreValues, under the keys given by getPrefKeys. Saving is gated on a non-empty
 * title, and a reminderDate of zero means no date has been chosen; the date label's colour tracks
 * that state.
 */
package com.evernote.note.composer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import logging.Logger2;
import com.evernote.Evernote;
import com.evernote.messages.CardProducer;
import com.evernote.messages.MessageManager;
import com.evernote.preferences.QuickNotePrefs;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.util.ActivityUtil;
import com.evernote.util.AppComponents;
import com.evernote.util.NullSafeStrings;
import com.evernote.util.ToastUtils;
import com.evernote.util.WidgetUtils;
import com.obnevio.evertask.R;

public class QuickReminderActivity extends AutoSavingNoteActivity
{
	protected static final Logger2 LOG = Logger2.getLogger(QuickReminderActivity.class);

	@Override
	public String getGAName()
	{
		return QuickReminderActivity.class.getSimpleName();
	}

	/**
	 * Loaded once from app resources when the class initializes; green marks a set date and black
	 * an unset one.
	 */
	private static int GREEN_COLOR;
	protected static int BLACK_COLOR;
	static
	{
		final Resources resources = Evernote.getAppContext().getResources();
		GREEN_COLOR = resources.getColor(R.color.quick_reminder_green);
		BLACK_COLOR = resources.getColor(R.color.quick_reminder_black);
	}

	protected EditText titleEditText;
	protected TextView reminderDateText;
	protected Button okButton;
	/**
	 * Due time from the picker's EXTRA_RESULT_DATE, or 0 for none.
	 */
	protected long reminderDate;

	protected TextView notebookName;
	private View notebookContainer;
	private ImageView notebookIcon;

	protected int getLayoutId()
	{
		return R.layout.quick_reminder_layout;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		LOG.debug("QuickReminderActivity:onCreate()", null);
		super.onCreate(savedInstanceState);
		final Intent i = getIntent();
		WidgetUtils.finishIfNotOwnedByCurrentUser(i, this);

		// With no intent, the screen shows an operation-failed toast and closes before any view is
		// wired.
		if (i == null)
		{
			LOG.error("QuickReminderActivity:intent is null", null);
			ToastUtils.showMessageWithGravity(R.string.operation_failed, 1, 0);
			this.finish();
			return;
		}

		reminderDateText = (TextView) findViewById(R.id.reminder_date_picker);

		// Lets the window appear over the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// Cards are triggered only on a fresh start, not when the screen is recreated from saved
		// state.
		if (savedInstanceState == null)
		{
			MessageManager.getInstance().triggerCards(this, getAccount(), null, CardProducer.CardTrigger.FROM_WIDGET);
		}

		if (ActivityUtil.isInMultiWindow(this)) {
			View rootView = findViewById(R.id.root);
			if (rootView != null) {
				// In multi-window mode, the root view can take focus on touch.
				rootView.setFocusableInTouchMode(true);
			}
		}
		Button cancelButton = (Button) findViewById(R.id.reminder_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				cancelReminder();
			}
		});

		okButton = (Button) findViewById(R.id.reminder_ok);
		// Starts disabled; the title watcher below enables it once the title has text.
		okButton.setEnabled(false);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				saveReminder();
                AppComponents
                        .tracker()
                        .trackEvent("note-remindered", "note-remindered_entry_source", "skittle");
            }
		});

		titleEditText = (EditText) findViewById(R.id.reminder_title);
		titleEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
			{
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
			{
			}

			@Override
			public void afterTextChanged(final Editable s)
			{
				// Only emptiness is checked here, so a title made only of spaces enables the
				// button, whereas the editor action trims first.
				if (TextUtils.isEmpty(s.toString()))
				{
					okButton.setEnabled(false);
				}
				else
				{
					okButton.setEnabled(true);
				}
			}
		});
		titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
			{
				try
				{
					LOG.debug("====== AutoSave ----- onEditorAction   actionId=" + actionId, null);
					if (!TextUtils.isEmpty(v.getText().toString().trim()))
					{
						saveReminder();
					}
				}
				catch (final Exception e)
				{
					LOG.error("QuickReminderActivity:", e);
				}
				// Always consumes the action, even when nothing is saved or saving throws.
				return true;
			}
		});

		final String defaultText = null;
		if (!TextUtils.isEmpty(defaultText))
		{
			titleEditText.setText(defaultText);
		}
		reminderDateText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final Intent i = new Intent(QuickReminderActivity.this, DateTimePickerActivity.class);
				// The current date is passed only when one is set; otherwise no EXTRA_DATE is
				// sent.
				if (reminderDate != 0)
				{
					i.putExtra("EXTRA_DATE", reminderDate);
				}
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(i, 1);
			}
		});

		notebookName = (TextView) findViewById(R.id.nb_selector);
		notebookIcon = (ImageView) findViewById(R.id.nb_icon);
		notebookContainer = findViewById(R.id.nb_selector_container);

		// The notebook selector is hidden whenever velviTraGuid holds text.
		if (!NullSafeStrings.isEmptyText(velviTraGuid))
		{
			notebookContainer.setVisibility(View.GONE);
		}
		notebookContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openNotebookPicker();
			}
		});
		// A notebook already chosen with a title is shown as it is; otherwise loadNotebook is
		// called.
		if (selectedNotebookGuid != null && notebookTitle != null)
		{
			notebookName.setText(notebookTitle);
		}
		else
		{
			loadNotebook();
		}
		LOG.debug("QuickReminderActivity:init done", null);
	}

	@Override
	protected void updateNotebookView()
	{
		// inSpace picks the spaces icon over the notebook icon; a null title shows as empty text.
		notebookIcon.setImageResource(inSpace ? R.drawable.vd_and_nav_spaces :
				R.drawable.vd_ic_notebook);
		notebookName.setText(notebookTitle == null ? "" : notebookTitle);
	}

	protected void setReminderDate(final long reminderTime)
	{
		this.reminderDate = reminderTime;
		// Example: 0 turns the label black, and any other value, such as a picked time, turns it
		// green.
		if (reminderTime == 0)
		{
			reminderDateText.setTextColor(BLACK_COLOR);
		}
		else
		{
			reminderDateText.setTextColor(GREEN_COLOR);
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(0, R.anim.shrink_fade_out_center);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		switch (requestCode)
		{
			case 1:
			{
				if (resultCode == Activity.RESULT_OK)
				{
					// A result without the extra yields 0, which clears the date.
					setReminderDate(data.getLongExtra("EXTRA_RESULT_DATE", 0));
					LOG.debug("QuickReminderActivity:quick reminder date = " + reminderDate, null);
				}
				break;
			}
		}
		// Passed on to the base class for every request code, including 1.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void restoreValues(QuickNotePrefs.QuickNoteValues noteValues)
	{
		titleEditText.setText(noteValues.getString(QuickNotePrefs.PrefKey.TITLE, ""));
		setReminderDate(noteValues.getLong(QuickNotePrefs.PrefKey.REMINDER_DUE_DATE, 0));
	}

	@Override
	protected QuickNotePrefs.QuickNoteValues createValues()
	{
		final QuickNotePrefs.QuickNoteValues noteValues = new QuickNotePrefs.QuickNoteValues();
		if (titleEditText != null)
		{
			noteValues.setValue(QuickNotePrefs.PrefKey.TITLE, titleEditText.getText().toString());
		}
		noteValues.setValue(QuickNotePrefs.PrefKey.REMINDER_DUE_DATE, reminderDate);
		// Set to the current time on every call, so each save stamps a fresh order value.
		noteValues.setValue(QuickNotePrefs.PrefKey.REMINDER_TASK_ORDER, System.currentTimeMillis());
		return noteValues;
	}

	@Override
	protected QuickNotePrefs.PrefKey[] getPrefKeys()
	{
		return new QuickNotePrefs.PrefKey[] { QuickNotePrefs.PrefKey.TITLE, QuickNotePrefs.PrefKey.REMINDER_DUE_DATE,
				QuickNotePrefs.PrefKey.REMINDER_TASK_ORDER };
	}

	@Override
	protected boolean shouldAutoSave()
	{
		return true;
	}

	@Override
	protected boolean isEmptyReminder()
	{
		// Counts as empty only when the title is empty and no date is set; a date alone or a title
		// alone makes it non-empty.
		return ((titleEditText == null || titleEditText.getText().length() == 0) && reminderDate == 0);
	}

}
