/*
 * Prepares a text-entry alert dialog when it appears. The button fetched with -1 starts disabled
 * and the keyboard is raised after a delay. A TagNameChecker built from the fragment, tag, field
 * and counter is then attached as a debounced text watcher on NoteListDialogHelper.mainHandler.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ViewUtils;

class AlertDialogShowListener implements DialogInterface.OnShowListener {
    AlertDialogShowListener(final AlertDialog dialog, EditText et, EvernoteFragment fragment, final String str, final TextView counter) {
        this.dialog = dialog;
        this.editText = et;
        this.fragment = fragment;
        this.tag = str;
        this.counter = counter;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        final Button b = dialog.getButton(-1);
        // Left disabled here; the checker only gets a reference to this button at the end of
        // onShow.
        b.setEnabled(false);
        try {
            // Keyboard failures are swallowed so the watcher setup below still runs.
            DisplayUtils.showKeyboardDelayed(editText, 200);
        } catch (Exception ignored) { }
        NoteListDialogHelper.TagNameChecker checker = new NoteListDialogHelper.TagNameChecker(fragment, tag, editText, counter);
        ViewUtils.addDebouncedTextWatcher(editText, checker, NoteListDialogHelper.mainHandler);
        checker.button = b;
    }

    final AlertDialog dialog;
    final EditText editText;
    final EvernoteFragment fragment;
    final String tag;
    final TextView counter;
}
