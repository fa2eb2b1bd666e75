package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shown while image rotations still run; the gallery closes it (and carries on with what the user asked for, told
 * by {@link #getContextMode()}) once the last rotation finished. It cannot be cancelled.
 */
public class RotatingImageDialog extends DialogFragment {

    private static final String ARG_CONTEXT_MODE = "ARG_CONTEXT_MODE";

    /**
     * @param contextMode what to do after the rotations: 1 leave the gallery, 2 open the full-screen gallery
     */
    public static RotatingImageDialog create(int contextMode) {
        RotatingImageDialog dialog = new RotatingImageDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_CONTEXT_MODE, contextMode);
        dialog.setArguments(args);
        return dialog;
    }

    public int getContextMode() {
        Bundle args = getArguments();
        return args == null ? 0 : args.getInt(ARG_CONTEXT_MODE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        ProgressBar progressBar = new ProgressBar(requireContext());
        progressBar.setIndeterminate(true);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        progressBar.setPadding(padding, padding, padding, padding);
        return new AlertDialog.Builder(requireContext())
                .setView(progressBar)
                .create();
    }
}
