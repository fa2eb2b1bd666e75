/*
 * Dispatches clicks on the right gallery button, the landscape counterpart of the bottom button.
 * It chooses between showing the button with its timed hide, opening the list, and collapsing it.
 */
package com.evernote.ui.tablet;

import android.view.View;

class RightButtonClickListener implements View.OnClickListener {
    final NoteViewActivity activity;

    RightButtonClickListener(NoteViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.mRightButton.getVisibility() == View.GONE) {
            activity.scheduleGalleryButtonHide();
        } else if (activity.mNoteListRight.getVisibility() != View.VISIBLE) {
            activity.showGalleryButton();
        } else {
            activity.collapseNoteList();
        }
    }
}
