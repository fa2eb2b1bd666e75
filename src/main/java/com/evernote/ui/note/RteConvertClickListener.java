package com.evernote.ui.note;

import android.content.DialogInterface;

/** "Convert now" of the rich-text conversion dialog: starts the conversion. */
final class RteConvertClickListener implements DialogInterface.OnClickListener {
    private final CeNoteFragment fragment;
    /** 1 when the user asked for the conversion from the dialog. */
    private final int source;

    RteConvertClickListener(CeNoteFragment fragment, int source) {
        this.fragment = fragment;
        this.source = source;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.trackRteEvent(source == 1 ? "click_turn_now" : "auto_turn_now");
        dialog.dismiss();
        fragment.startRteConversion();
    }
}
