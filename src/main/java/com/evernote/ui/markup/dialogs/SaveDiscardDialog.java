/*
 * Shows a Save/Discard question and passes the choice to a Listener. The Listener comes from
 * setListener or, if none was set when the dialog is built, from the host activity when it
 * implements Listener. The listener is a plain field, so a fragment the system recreates starts
 * without it and uses the activity instead.
 */
package com.evernote.ui.markup.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obnevio.evertask.R;

/** Asks whether to save or discard the markup before leaving the editor. */
public class SaveDiscardDialog extends DialogFragment {

    public interface Listener {
        void onSaveClicked();

        void onDiscardClicked();
    }

    @Nullable
    private Listener listener;

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A listener set through setListener takes priority, and the activity is only checked
        // while the field is still null.
        if (listener == null && getActivity() instanceof Listener) {
            listener = (Listener) getActivity();
        }
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.discard_markup_title)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener, a tap on either button only closes the dialog, which
                        // AlertDialog buttons do by default.
                        if (listener != null) {
                            listener.onSaveClicked();
                        }
                    }
                })
                .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDiscardClicked();
                        }
                    }
                })
                .create();
    }
}
