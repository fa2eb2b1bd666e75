package com.evernote.messaging;

import android.content.DialogInterface;

/** "Try again" of {@link MessageThreadInfoFragment}'s offline / error dialog: removes the selection again. */
public class RetryRemoveParticipantsListener implements DialogInterface.OnClickListener {

    private final MessageThreadInfoFragment fragment;

    public RetryRemoveParticipantsListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.betterRemoveDialog(MessageThreadInfoFragment.DIALOG_ID_OFFLINE);
        fragment.removeParticipants();
    }
}
