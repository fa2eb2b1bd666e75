package com.evernote.messaging.notesoverview;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * Shows the notes and notebooks shared with the user (SharedWithMeFragment); the intent extras
 * become the fragment's arguments.
 */
public class SharedWithMeActivity extends EvernoteFragmentActivity {

    @Override
    public String getGAName() {
        return "SharedWithMeActivity";
    }

    @Override
    public EvernoteFragment createFragment() {
        return new SharedWithMeFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
