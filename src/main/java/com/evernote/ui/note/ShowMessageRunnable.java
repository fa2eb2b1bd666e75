package com.evernote.ui.note;

import com.evernote.util.ToastUtils;

/** Shows a short message for the note screen, on the main thread. */
final class ShowMessageRunnable implements Runnable {
    private final CeNoteFragment fragment;
    private final int messageRes;

    ShowMessageRunnable(CeNoteFragment fragment, int messageRes) {
        this.fragment = fragment;
        this.messageRes = messageRes;
    }

    @Override
    public void run() {
        if (fragment.isAttachedToActivity()) {
            ToastUtils.show(messageRes);
        }
    }
}
