/*
 * Imports the activity's clip URL as a note on a background thread. With toNotebook set it goes
 * into a linked notebook, otherwise through the main session. On success it requests a sync and
 * posts a "saved into" toast. Any exception is logged and replaced by an error toast, and both
 * toasts are posted to the activity's handler.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.obnevio.evertask.R;

import errors.ServiceException;
import logging.Logger2;

class SaveArticleRunnable implements Runnable {
	SaveArticleRunnable(final WebActivity activity, final boolean toNotebook, final String notebookGuid, final String articleTitle) {
		super();
		this.activity = activity;
		this.toNotebook = toNotebook;
		this.notebookGuid = notebookGuid;
		this.articleTitle = articleTitle;
	}

	final WebActivity activity; 
	final boolean toNotebook; 
	final String notebookGuid; 
	final String articleTitle; 

	@Override
	public void run() {
		// Stays true unless every step up to the success toast completes, so any exception leads
		// to the error toast below.
		boolean callFailed = true;
		try {
			final var account = activity.getAccount();
			final var session = EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo());
			BaseSession sessionToUse = session;
			var linkedNotebookGuidToUse = notebookGuid;
			// For a linked notebook, the import uses that notebook's session and the guid from the
			// notebook helper instead of the guid passed in.
			if (toNotebook) {
				sessionToUse = session.getLinkedNotebookSession(notebookGuid);
				linkedNotebookGuidToUse = account.getNotebookHelper().getLinkedNotebookGuid(notebookGuid);
			}
			sessionToUse.importNotesFromEnex(activity.clipUrl, linkedNotebookGuidToUse, true, true, false);
			// A sync is requested only after the import returned without throwing.
			SyncService.requestSync(Evernote.getAppContext(), null, "After save article to notebook: " + articleTitle);
			// The article title is placed into the saved_into string resource through
			// String.format.
			final var message = String.format(activity.getString(R.string.saved_into), articleTitle);
			activity.handler.post(new ToastRunnable(activity, message, 0));
			// Cleared last, so a failure even while posting the success toast still shows the
			// error toast.
			callFailed = false;
		} catch (final ServiceException e) {
			// Service errors carry extra fields that are worth logging; any other exception falls
			// through to the generic handler.
			WebActivity.LOGGER.error("saveArticle() error=" + e.toString() + "\nparameter=" + e.getParameter()
					+ "\nidentifier=" + e.getIdentifier() + "\nkey=" + e.getKey(), e);
		} catch (final Exception e) {
			final Logger2 logger2 = WebActivity.LOGGER;
			StringBuilder sb = new StringBuilder();
			sb.append("saveArticle() error=");
			sb.append(e);
			logger2.error(sb.toString(), e);
		}
		if (callFailed) {
			final var errorMessage = activity.getString(R.string.error_while_saving_the_article);
			activity.handler.post(new ToastRunnable(activity, errorMessage, 0));
		}
	}
}
