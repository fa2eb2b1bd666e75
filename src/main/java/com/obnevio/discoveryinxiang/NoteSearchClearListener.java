/*
 * Clear-button handler that empties the search activity's searchInput by setting its text to an
 * empty string.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

class NoteSearchClearListener implements View.OnClickListener {
    final EverHubNoteSearchActivity activity;

    NoteSearchClearListener(EverHubNoteSearchActivity everHubNoteSearchActivity) {
        this.activity = everHubNoteSearchActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.searchInput.setText("");
    }
}
