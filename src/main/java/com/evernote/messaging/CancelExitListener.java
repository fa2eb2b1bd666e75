package com.evernote.messaging;

import android.content.DialogInterface;

/**
 * Cancel of {@link MessageThreadInfoFragment}'s "removing" progress dialog: the screen is left (the
 * removal goes on in the background; its result is ignored once the screen has exited).
 */
public class CancelExitListener implements DialogInterface.OnCancelListener {

    private final MessageThreadInfoFragment fragment;

    public CancelExitListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.finishActivity();
    }
}
