/*
 * Creates a draft for a new note on a worker thread, then posts the UI follow-up to the fragment's
 * handler. The follow-up always releases richTextLatch and hides progress. After that it stops,
 * exits drafts, or discards and finishes on error or missing draft, and otherwise fills the header
 * and sends message 207.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.util.ToastUtils;

class DraftCreationRunnable implements Runnable {
	DraftCreationRunnable(final NewNoteFragment fragment) {
		super();
		this.fragment = fragment;
	}

	final NewNoteFragment fragment;

	@Override
	public void run() {
		String errorMessage = null;
		var skipNotify = false;

		// A failed createDraft is kept as its toString text, which later selects the
		// toast-and-exit branch.
		try {
			this.fragment.createDraft(true);
		} catch (final Exception exc) {
			NewNoteFragment.LOG.error("Draft creation failure" + exc.toString(), exc);
			errorMessage = exc.toString();
		}

		// When fetchPermissions2 returns false, checkNotebookReady is not called; either check
		// failing suppresses every later step except the latch countdown and hiding progress.
		if (!this.fragment.fetchPermissions2(false) || !this.fragment.checkNotebookReady()) {
			skipNotify = true;
		}

		// Copies into final locals so the anonymous Runnable below can capture them.
		final var exc = errorMessage;
		final var skipIt = skipNotify;

		this.fragment.mHandler.post(new Runnable() {
			@Override
			public void run() {
				NewNoteFragment.LOG.debug("initNewNoteFromSavedInstance(): done! rich text countDown!", null);
				// Counted down before any early return, so code blocked on richTextLatch (such as
				// AddAttachmentRunnable) is released even on failure or skip.
				fragment.richTextLatch.countDown();
				fragment.hideProgress();

				if (skipIt) {
					return;
				}

				// A fragment no longer attached skips the toast and header work and just exits
				// drafts.
				if (!fragment.isAttachedToActivity()) {
					fragment.exitDrafts2(true);
					return;
				}

				// The error text is shown as a long toast with tracking disabled, then the unsaved
				// note is discarded and the activity finished.
				if (!TextUtils.isEmpty(exc)) {
					final var toast = new ToastUtils.ToastBuilder(exc, Toast.LENGTH_LONG);
					toast.disableTracking();
					toast.show();
					fragment.discardUnsavedNoteAndExit2();
					fragment.finishActivity();
				} else if (fragment.draft == null) {
					fragment.discardUnsavedNoteAndExit2();
					fragment.finishActivity();
				} else {
					fragment.initNoteHeader();
					// Prefill text is applied only when a prefill title exists and the title field
					// is still empty, so text the user already typed is kept.
					if (!TextUtils.isEmpty(fragment.prefillTitle)) {
						if (TextUtils.isEmpty(fragment.noteHeader.getTitleEdit().getText())) {
							fragment.noteHeader.populate(fragment.getAccount(), null, fragment.prefillTitle, fragment.prefillDetail, fragment.prefillExtra, 1);
						}
					}
					fragment.mHandler.sendEmptyMessage(207);
				}
			}
		});

	}
}
