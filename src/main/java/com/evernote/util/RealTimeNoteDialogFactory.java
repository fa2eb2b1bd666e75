package com.evernote.util;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.obnevio.evertask.R;

/**
 * The notice of a note that is being edited by several people at once (dialog 6610 of
 * EvernoteFragmentActivity.buildDialog).
 */
public final class RealTimeNoteDialogFactory {

    private RealTimeNoteDialogFactory() {
    }

    /** A dismissable notice: title, explanation and an OK button. */
    public static Dialog createRealTimeNoteDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.real_time_note_dialog_title)
                .setMessage(R.string.real_time_note_dialog_message)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(true)
                .create();
    }
}
