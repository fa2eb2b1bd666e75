/*
 * Opens the note attachment dialog for the new-note fragment, but only while the fragment hasn't
 * exited and is attached to its activity.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.ui.note.CeNoteFragment;

import io.reactivex.functions.Action;

class ShowAttachmentDialogTask implements Action {
  final NewNoteFragment fragment;

  ShowAttachmentDialogTask(NewNoteFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() throws Exception {
    if (!this.fragment.mbIsExited && this.fragment.isAttachedToActivity()) {
      boolean allowRecording;
      // A CeNoteFragment always allows recording. Other fragments allow it only outside ink mode.
      if (this.fragment instanceof CeNoteFragment) {
        allowRecording = true;
      } else {
        allowRecording = !this.fragment.inInkMode;
      }

      NewNoteFragment fragment = this.fragment;
      EvernoteFragmentActivity activity = (EvernoteFragmentActivity) fragment.mActivity;

      NoteAttachmentDialog dialog = new NoteAttachmentDialog();
      dialog.setTargetFragment(fragment, 0);
      Bundle args = new Bundle();
      // The recording flag reaches the dialog through its arguments bundle.
      args.putBoolean("EXTRA_SHOW_RECORDING", allowRecording);

      dialog.setArguments(args);

      dialog.show(activity.getSupportFragmentManager(), "NoteAttachmentDialog");
    }
  }
}
