package com.evernote.ui.note;

import android.content.DialogInterface;

public final class DismissDialogOnClickListener implements DialogInterface.OnClickListener {
    public static final DismissDialogOnClickListener INSTANCE = new DismissDialogOnClickListener();

    private DismissDialogOnClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
