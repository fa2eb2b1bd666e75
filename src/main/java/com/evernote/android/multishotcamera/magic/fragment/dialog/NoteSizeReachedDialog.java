package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evernote.android.multishotcamera.R;

/**
 * Tells the user that no more images fit into the note.
 */
public class NoteSizeReachedDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.note_size_exceeded)
                .setMessage(R.string.note_size_exceeded_detailed)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
