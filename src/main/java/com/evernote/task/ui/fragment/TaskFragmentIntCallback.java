package com.evernote.task.ui.fragment;

import functional.ValueCallback;

/**
 * Passes an integer selection on to TaskFragment.handleSelection; the argument must be an Integer.
 */
public final class TaskFragmentIntCallback implements ValueCallback {
    public TaskFragmentIntCallback(TaskFragment taskFragment) {
        this.fragment = taskFragment;
    }

    public final TaskFragment fragment;

    @Override
    public final Object invoke(Object obj) {
        TaskFragment.handleSelection(this.fragment, (Integer) obj);
        return null;
    }
}
