/*
 * Adds an attachment to a new note once the note has loaded. It blocks until the fragment reports
 * the note loaded, prepares the attachment and loads its scaled bitmap, then runs
 * attachFromDocSearch on the main thread and calls actionEnd2 when that finishes. Because it waits
 * on the fragment's latches, run must be called off the thread that counts them down.
 */
package com.evernote.ui;

import com.evernote.note.composer.Attachment;

import io.reactivex.android.schedulers.AndroidSchedulers;

class AddAttachmentRunnable implements Runnable {
	AddAttachmentRunnable(final NewNoteFragment fragment,
                                 final Attachment attachment,
                                 final String[] names,
                                 final String[] mimeTypes) {
		super();
		this.fragment = fragment;
		this.attachment = attachment;
		this.names = names;
		this.mimeTypes = mimeTypes;
	}

	final NewNoteFragment fragment;
	final Attachment attachment;
	final String[] names;
	final String[] mimeTypes;

	@Override
	public void run() {
		try {
			// The two counts logged before and after the wait show how far noteLoadedLatch and
			// richTextLatch have progressed.
			NewNoteFragment.LOG.debug("addAttachment(): Wait for note to load. countDown:" + this.fragment.noteLoadedLatch.getCount() + "/" + this.fragment.richTextLatch.getCount(), null);
			this.fragment.awaitNoteLoaded();
			NewNoteFragment.LOG.debug("addAttachment(): Note loaded!! countDown:" + this.fragment.noteLoadedLatch.getCount() + "/" + this.fragment.richTextLatch.getCount(), null);
		} catch (final InterruptedException exc) {
			NewNoteFragment.LOG.error("addAttachment(): error encountered waiting for note to load", exc);
		}

		this.fragment.prepareAttachment(attachment);
		// Loads the scaled bitmap before the attach step; the returned bitmap is not kept here.
		attachment.getScaledBitmap(false);

		// onErrorComplete turns an error into normal completion, so actionEnd2 runs on the main
		// thread whether the attach succeeded or failed.
		this.fragment.attachFromDocSearch(attachment, names, mimeTypes).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).onErrorComplete().subscribe(() -> {
			this.fragment.actionEnd2();
		});
	}
}
