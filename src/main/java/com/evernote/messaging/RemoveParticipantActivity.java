/*
 * Hosts a MessageThreadInfoFragment with the notes and notebooks sections excluded, so only the
 * people sections are listed. The fragment checks for this activity type to show remove buttons
 * and the Remove People title.
 */
package com.evernote.messaging;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.evertask.R;

public class RemoveParticipantActivity extends EvernoteFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getGAName() {
        return "RemoveParticipantActivity";
    }

    @Override
    public EvernoteFragment createFragment() {
        MessageThreadInfoFragment messageThreadInfoFragment = new MessageThreadInfoFragment();

        // The exclusions are added before the fragment is returned, ahead of its first data load.
        messageThreadInfoFragment.excludeAdapter("NotebooksAdapter");
        messageThreadInfoFragment.excludeAdapter("NotesAdapter");

        return messageThreadInfoFragment;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.max_width_fragment_shell;
    }

}
