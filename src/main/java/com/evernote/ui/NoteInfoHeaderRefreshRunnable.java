/*
 * Refreshes the note info header's sharing area. Permissions and tags are shown only for a note
 * that is single-shared (as owner or recipient) or publicly shared; otherwise that section is
 * hidden. The notebook button is updated in every case.
 */
package com.evernote.ui;

import com.evernote.ui.helper.NoteListCursor;

class NoteInfoHeaderRefreshRunnable implements Runnable {
    final NoteInfoHeaderView.ShareInfoLoader headerViewBuilder;

    NoteInfoHeaderRefreshRunnable(NoteInfoHeaderView.ShareInfoLoader loader) {
        this.headerViewBuilder = loader;
    }

    @Override
    public void run() {
        byte singleShare = 0;
        if (this.headerViewBuilder.owner.recipientTypes.contains(NoteListCursor.ShareRole.SINGLE_SHARE_RECIPIENT) || this.headerViewBuilder.owner.recipientTypes.contains(NoteListCursor.ShareRole.SINGLE_SHARE_OWNER)) {
            singleShare = 1;
        }

        if (singleShare == 0 && !this.headerViewBuilder.owner.isPublicSharedNote) {
            // 8 is View.GONE.
            this.headerViewBuilder.owner.setPermissionsVisibility(8);
        } else {
            this.headerViewBuilder.owner.updatePermissionsAndTags();
        }

        this.headerViewBuilder.owner.updateNotebookButton();
    }
}
