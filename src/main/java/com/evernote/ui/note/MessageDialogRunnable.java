/*
 * Shows a dialog with the given message resource and a single OK button backed by
 * DismissDialogOnClickListener.INSTANCE; messageRes is fixed at construction.
 */
package com.evernote.ui.note;

import com.evernote.util.DialogHelper;
import com.obnevio.evertask.R;

public final class MessageDialogRunnable implements Runnable
{
	public MessageDialogRunnable(CeNoteFragment fragment, int messageRes)
	{
		this.fragment = fragment;
		this.messageRes = messageRes;
	}

	@Override
	public final void run()
	{
		DialogHelper.newBuilder(fragment.getContext()).setMessage(messageRes)
				.setPositiveButton(R.string.convert_rte_failed_ok, DismissDialogOnClickListener.INSTANCE).create().show();
	}

	public final CeNoteFragment fragment;
	public final int messageRes;
}
