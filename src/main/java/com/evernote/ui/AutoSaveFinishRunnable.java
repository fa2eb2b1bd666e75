/*
 * Runnable that, when run, asks the owner reached through a SaveCallback to save its draft.
 */
package com.evernote.ui;

class AutoSaveFinishRunnable implements Runnable {
    final AutoSavingNoteActivity.SaveCallback activity;

    AutoSaveFinishRunnable(AutoSavingNoteActivity.SaveCallback context) {
        activity = context;
    }

    @Override
    public void run() {
        activity.owner.saveDraft();
    }
}
