package com.evernote.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evernote.AppPreferences;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "add attachment" choice of the note editor: take a photo, choose an image, record audio
 * (only with "EXTRA_SHOW_RECORDING") or attach a file. The picked kind is remembered as the last
 * selected attachment type, and its system screen is started from the target fragment (the note
 * editor) with {@link NewNoteFragment#REQUEST_ATTACHMENT}, so the editor receives the result.
 */
public class NoteAttachmentDialog extends DialogFragment {

    /** The kinds of attachment the dialog offers; value is the stored preference value. */
    public enum AttachmentType {
        TAKE_PHOTO(1, R.string.note_attachment_take_photo),
        PICK_IMAGE(2, R.string.note_attachment_pick_image),
        RECORD_AUDIO(3, R.string.note_attachment_record_audio),
        ATTACH_FILE(4, R.string.file);

        public final int value;
        public final int labelRes;

        AttachmentType(int value, int labelRes) {
            this.value = value;
            this.labelRes = labelRes;
        }

        /** The system screen that produces an attachment of this kind. */
        Intent createIntent() {
            switch (this) {
                case TAKE_PHOTO:
                    return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                case PICK_IMAGE:
                    return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
                case RECORD_AUDIO:
                    return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                default:
                    return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean showRecording = getArguments() == null || getArguments().getBoolean("EXTRA_SHOW_RECORDING", true);
        final List<AttachmentType> types = new ArrayList<>();
        for (AttachmentType type : AttachmentType.values()) {
            if (type != AttachmentType.RECORD_AUDIO || showRecording) {
                types.add(type);
            }
        }
        CharSequence[] labels = new CharSequence[types.size()];
        for (int i = 0; i < types.size(); i++) {
            labels[i] = getString(types.get(i).labelRes);
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onTypePicked(types.get(which));
                    }
                })
                .create();
    }

    void onTypePicked(AttachmentType type) {
        AppPreferences.prefLastSelectedAttachmentType.setValue(type.value);
        Intent intent = type.createIntent();
        Fragment target = getTargetFragment();
        try {
            if (target != null) {
                target.startActivityForResult(intent, NewNoteFragment.REQUEST_ATTACHMENT);
            } else {
                requireActivity().startActivityForResult(intent, NewNoteFragment.REQUEST_ATTACHMENT);
            }
        } catch (android.content.ActivityNotFoundException e) {
            NewNoteFragment.LOG.warn("no app for " + type, e);
        }
    }
}
