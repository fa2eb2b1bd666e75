package com.evernote.ui.helper;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog that knows the numbered dialog id of the screen that shows it, so a long
 * operation (moving a note, changing its notebook) can report progress on it and close it.
 */
public class ProgressDialog2 extends ProgressDialog {

    private final int dialogId;

    public ProgressDialog2(Context context) {
        this(context, 0);
    }

    public ProgressDialog2(Context context, int dialogId) {
        super(context);
        this.dialogId = dialogId;
        setIndeterminate(true);
    }

    public int getDialogId() {
        return dialogId;
    }
}
