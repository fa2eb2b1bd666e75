package com.evernote.ui.note;

import android.content.DialogInterface;

/**
 * Shared listener that only dismisses the dialog it was clicked in.
 */
public final class DismissDialogListener2 implements DialogInterface.OnClickListener {
    public static final DismissDialogListener2 INSTANCE = new DismissDialogListener2();

    private DismissDialogListener2() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Same behaviour as DismissDialogOnClickListener.
        dialogInterface.dismiss();
    }
}
