/*
 * Turns a new note into a checklist on the UI. If the fragment is attached, its views exist and a
 * draft exists, it highlights the composer, titles the note with tomorrow's date, and loads a body
 * holding a single to-do item. It then focuses the editor and tries to show the keyboard.
 */
package com.evernote.ui;

import android.widget.EditText;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

class NewChecklistRunnable implements Runnable {
	NewChecklistRunnable(final NewNoteFragment fragment) {
		super();
		this.fragment = fragment;
	}

	final NewNoteFragment fragment;

	@Override
	public void run() {
		// Detached fragments are skipped entirely, since the steps below touch views and the
		// activity.
		if (!this.fragment.isAttachedToActivity()) {
			return;
		}

		// A null checkbox means the composer helper's views are not set up yet, so the runnable
		// does nothing.
		if (this.fragment.composerFocusHelper.checkbox == null) {
			NewNoteFragment.LOG.error("show() views not initialized, bailing", null);
			return;
		}

		this.fragment.composerFocusHelper.showWithHighlight(true);
		if (this.fragment.draft != null) {
			// Title is the to-do label for tomorrow's date
			this.fragment.titleEditText.setText(String.format(((EvernoteFragmentActivity) this.fragment.mActivity).getString(R.string.todo_for_date), DateFormat.getDateInstance(DateFormat.SHORT).format(
			new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)))));
			final var checklistTemplate = RichTextComposer.buildRichText("<div><en-todo/></div>");
			NewNoteFragment.LOG.debug("startNewChecklist(): setRichText", null);
			// Casting null to a Map picks the setRichText overload that takes an attachment map.
			this.fragment.composer.setRichText(checklistTemplate, null, null, (java.util.Map<String, com.evernote.note.composer.Attachment>) null);
			this.fragment.composer.requestEditorFocus();
			// Focus is looked up after requestEditorFocus, and the keyboard is shown only if the
			// focused view is an EditText.
			final var focused = this.fragment.composer.findFocus();
			if (focused != null && focused instanceof EditText) {
				try {
					// A failure to show the keyboard is logged and does not undo the checklist
					// setup.
					DisplayUtils.showKeyboard((EditText) focused, 50);
				} catch (final Exception exc) {
					NewNoteFragment.LOG.error("Failed to show the keyboard", exc);
				}
			}
		}
	}
}
