package com.evernote.ui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Hosts a NotebookPickerFragment and passes it the launching intent as pendingIntent. The activity
 * ignores account changes, leaves the status bar colour as is and can be PIN-locked. The static
 * block turns on vector drawables from resources once the class loads.
 */
public class NotebookPickerActivity extends EvernoteFragmentActivity {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return false;
    }

    @Override
    public void setStatusBarColor() {
    }

    @Override
    public EvernoteFragment createFragment() {
        Intent intent = getIntent();
        EvernoteFragment notebookPickerFragment = new NotebookPickerFragment();
        notebookPickerFragment.pendingIntent = intent;
        return notebookPickerFragment;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
