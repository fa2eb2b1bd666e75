package com.evernote.ui.note;

import app.syvotro.SyvoTroManager;
import app.syvotro.SyncResult;

public final class RteLockListener implements SyvoTroManager.LockCallback {
    public final CeNoteFragment fragment;
    public final boolean editLocked;
    public final CeNoteFragment.OnSuccessCallback callback;

    @Override
    public final void onResult(SyncResult syncResult) {
        CeNoteFragment ceNoteFragment = this.fragment;
        boolean locked = this.editLocked;
        CeNoteFragment.OnSuccessCallback onSuccessCallback = this.callback;
        // Code 1 keeps the caller's callback. A null result or any other code swaps in a
        // conversion to rich text and records the manual-conversion event. Both branches pass
        // false as the second argument.
        if (syncResult != null && syncResult.code == 1) {
            ceNoteFragment.acquireSyvoTro(locked, false, onSuccessCallback);
        } else {
            ceNoteFragment.acquireSyvoTro(locked, false, () -> CeNoteFragment.convertToRte(ceNoteFragment));
            ceNoteFragment.trackRteEvent("manuturn_to_rte_noeditlock");
        }
    }

    public RteLockListener(CeNoteFragment ceNoteFragment, boolean z, CeNoteFragment.OnSuccessCallback onSuccessCallback) {
        this.fragment = ceNoteFragment;
        this.editLocked = z;
        this.callback = onSuccessCallback;
    }
}
