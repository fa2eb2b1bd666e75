package com.evernote.ui.note;

import com.evernote.note.composer.draft.Draft;
import com.evernote.util.ThreadUtils;

/** Leaving the note: once its changes are saved, the screen is closed. */
final class LockTimeoutListener implements Draft.SaveCallback {
    private final CeNoteFragment fragment;

    LockTimeoutListener(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                fragment.finishActivity();
            }
        });
    }
}
