package com.evernote.messaging;

import android.content.DialogInterface;

/**
 * Button of a {@link MessageThreadInfoFragment} dialog that only closes it: "OK" of the offline /
 * error dialog, "cancel" of the removal confirmation (the selection stays as it is).
 */
public class InfoDialogDismissListener implements DialogInterface.OnClickListener {

    private final MessageThreadInfoFragment fragment;
    private final int dialogId;

    public InfoDialogDismissListener(MessageThreadInfoFragment fragment, int dialogId) {
        this.fragment = fragment;
        this.dialogId = dialogId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.betterRemoveDialog(dialogId);
    }
}
