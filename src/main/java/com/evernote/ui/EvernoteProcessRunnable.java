package com.evernote.ui;

import com.evernote.util.AppServiceLocator;

/**
 * Restarts the app process; the activity argument is not kept.
 */
class EvernoteProcessRunnable implements Runnable {
    EvernoteProcessRunnable(TestPreferenceActivity testpreferenceactivity) {
    }

    @Override
    public void run() {
        AppServiceLocator.evernoteProcess().restart();
    }
}
