/*
 * Runnable that calls the activity's autoSave with the force flag fixed at construction, so each
 * scheduled instance keeps its own choice.
 */
package com.evernote.ui;

class AutoSaveNoteRunnable implements Runnable {
    final AutoSavingNoteActivity activity;
    final boolean forceSave;

    AutoSaveNoteRunnable(AutoSavingNoteActivity autoSavingNoteActivity, boolean shouldForceSave) {
        this.activity = autoSavingNoteActivity;
        this.forceSave = shouldForceSave;
    }

    @Override
    public void run() {
        activity.autoSave(this.forceSave);
    }
}
