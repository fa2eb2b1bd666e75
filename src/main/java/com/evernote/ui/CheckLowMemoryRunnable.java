/*
 * Background check that downloads the fragment's note from the server and compares its update
 * sequence number with the local one. When that comparison disagrees with whether the not-synced
 * banner is showing, it toggles the banner on the UI thread.
 */
package com.evernote.ui;

import app.syvotro.NoteSyncHelper;
import app.auth.Note;

class CheckLowMemoryRunnable implements Runnable {
    final NewNoteFragment fragment;

    CheckLowMemoryRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            Note edamNote = NoteSyncHelper.getInstance().downloadNote(fragment.getAccount(), fragment.getNoteGuid());
            int currentUsn = fragment.getAccount().notes().getCurrentUsn2(fragment.getNoteGuid(), fragment.isLinked);
            NewNoteFragment.LOG.debug("checkLowMemoryState:   ============= edamNote.getUpdateSequenceNum() > currentUsn  = " + (edamNote.getUpdateSequenceNum() > currentUsn), null);
            boolean bannerVisible = fragment.isBannerVisible();
            // The banner should be visible exactly when the server number is newer: server 12
            // against local 10 with the banner hidden turns it on.
            if (bannerVisible != (edamNote.getUpdateSequenceNum() > currentUsn)) {
                ((EvernoteFragmentActivity)(fragment.mActivity)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.showNotSyncedBanner(!bannerVisible);
                    }
                });
            }
        } catch (Throwable e) {
            // Any failure, including in the download, is only logged, and the banner stays as it
            // was.
            NewNoteFragment.LOG.error("checkLowMemoryState: fail", e);
        }
    }
}
