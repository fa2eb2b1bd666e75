/*
 * The thread's run only posts work to the fragment handler. That work replaces the composer text
 * with a localized save message and logs a tracking event. It then posts a second task that opens
 * the activity's options menu.
 */
package com.evernote.ui;

import com.evernote.client.tracker.Tracker;
import com.obnevio.evertask.R;

class FdSaveThread extends Thread {
    FdSaveThread(NewNoteFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                final String fdSaveText = fragment.appContext.getString(R.string.fd_save_txt);
                try {
                    fragment.composer.setSimpleText(fdSaveText);
                } catch (Exception e) {
                    NewNoteFragment.LOG.error("Unable to set note content", e);
                }
                Tracker.trackEvent("internal_android_show", fragment.getScreenName(), "/FDSaveNContinue", 0L);
                // Queued as a separate message, so the menu opens after this task finishes; it and
                // the tracking event still run when setting the text failed.
                fragment.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((EvernoteFragmentActivity) fragment.mActivity).openOptionsMenu();
                    }
                });
            }
        });
    }

    final NewNoteFragment fragment;
}
