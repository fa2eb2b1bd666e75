/*
 * Runnable for the test preference screen that restarts the process object returned by
 * AppComponents.evernoteProcess().
 */
package com.evernote.ui;

import com.evernote.util.AppComponents;

class EvernoteProcessRunnable implements Runnable {
    EvernoteProcessRunnable(TestPreferenceActivity testpreferenceactivity) {
    }

    @Override
    public void run() {
        AppComponents.evernoteProcess().restart();
    }
}
