package com.evernote.messaging;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.evertask.R;

/**
 * Shows one Work Chat thread (intent extra "ExtraThreadId"; a new thread without it) in
 * MessageThreadFragment, whose pager holds the chat fragment. The intent extras become the
 * fragment's arguments.
 */
public class MessageThreadActivity extends EvernoteFragmentActivity {

    @Override
    public String getGAName() {
        return "MessageThreadActivity";
    }

    @Override
    public EvernoteFragment createFragment() {
        return new MessageThreadFragment();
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
