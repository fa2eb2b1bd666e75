/*
 * Close-button handler for the note search screen; a click finishes EverHubNoteSearchActivity.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

class NoteSearchCloseListener implements View.OnClickListener {
    final EverHubNoteSearchActivity activity;

    NoteSearchCloseListener(EverHubNoteSearchActivity everHubNoteSearchActivity) {
        this.activity = everHubNoteSearchActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
