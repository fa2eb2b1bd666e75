/*
 * Handles the positive button of two dialogs, choosing the behavior from actionType: 0 publishes
 * the note after the attachment notice, and any other value starts rich-text conversion.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

public final class ActionDialogListener implements DialogInterface.OnClickListener {
  public final Object target;
  public final int actionType;

  public ActionDialogListener(Object obj, int i) {
    this.actionType = i;
    this.target = obj;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    // The target must match the cast for its case, a ShareAttachmentObserver for 0 and a
    // CeNoteFragment otherwise, or a ClassCastException is thrown.
    switch (this.actionType) {
      case 0:
        ShareAttachmentObserver shareAttachmentObserver = (ShareAttachmentObserver) this.target;
        dialogInterface.dismiss();
        shareAttachmentObserver.fragment.publishToDiscover();
        return;
      default:
        CeNoteFragment noteFragment = (CeNoteFragment) this.target;
        noteFragment.trackRteEvent("click_turn_now");
        noteFragment.contentLoaded = false;
        noteFragment.tryRteConversion(true, false);
        dialogInterface.dismiss();
        return;
    }
  }
}
