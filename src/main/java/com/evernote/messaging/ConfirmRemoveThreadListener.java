package com.evernote.messaging;

import android.content.DialogInterface;

/**
 * "OK" of {@link MessageThreadInfoFragment}'s removal confirmation (shown when the remove screen is
 * closed with people selected): removes the selected participants from the thread.
 */
public class ConfirmRemoveThreadListener implements DialogInterface.OnClickListener {

    private final MessageThreadInfoFragment fragment;

    public ConfirmRemoveThreadListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.betterRemoveDialog(MessageThreadInfoFragment.DIALOG_ID_PROCESSING);
        fragment.removeParticipants();
    }
}
