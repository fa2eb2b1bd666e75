/*
 * Checks, while holding a per-guid lock, whether a note guid has a different update guid for the
 * fragment's account. If it does, it reports both guids to the fragment through handleGuidUpdated.
 */
package com.evernote.ui;

import logging.Logger2;
import com.evernote.util.UpdateGuidLocks;

class GuidUpdateTask implements Runnable {
    GuidUpdateTask(NoteListFragment fragment, String guid) {
        this.fragment = fragment;
        this.guid = guid;
    }

    @Override
    public void run() {
        final Logger2 debug = NoteListFragment.LOG8;
        try {
            debug.debug("tttttttt asyncCheckUpdatedGuids(): locking guid " + guid, null);
            UpdateGuidLocks.getInstance().lockGuid(guid);
            debug.debug("tttttttt asyncCheckUpdatedGuids(): LOCKED guid " + guid, null);
            String updateGuid = UpdateGuidLocks.getInstance().getUpdateGuid(fragment.getAccount(), guid);
            // Nothing is reported when the lookup returns null or the same guid.
            if (updateGuid != null && !updateGuid.equals(guid)) {
                debug.debug("tttttttt asyncCheckUpdatedGuids(): call onGuidUpdated", null);
                fragment.handleGuidUpdated(guid, updateGuid);
            }
        } finally {
            // Runs even when locking or the lookup throws; unlock errors are swallowed, so an
            // earlier exception still propagates.
            try {
                UpdateGuidLocks.getInstance().unlockGuid(guid);
                debug.debug("tttttttt asyncCheckUpdatedGuids(): UNLOCKED guid " + guid, null);
            } catch (Exception ignored) { }
        }
    }

    final NoteListFragment fragment;
    final String guid;
}
