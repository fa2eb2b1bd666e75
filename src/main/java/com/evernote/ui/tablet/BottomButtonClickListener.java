/*
 * Dispatches clicks on the bottom gallery button: a gone button is shown with its timed hide, a
 * visible button with the list closed opens the list, and otherwise the list is collapsed.
 */
package com.evernote.ui.tablet;

import android.view.View;

class BottomButtonClickListener implements View.OnClickListener {
    final NoteViewActivity activity;

    BottomButtonClickListener(NoteViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.mBottomButton.getVisibility() == View.GONE) {
            this.activity.scheduleGalleryButtonHide();
        } else if (activity.mNoteListRight.getVisibility() != View.VISIBLE) {
            activity.showGalleryButton();
        } else {
            activity.collapseNoteList();
        }
    }
}
