package com.evernote.task.ui.fragment;

import kotlin.jvm.functions.Function1;
/**
 * Passes an integer selection on to TaskFragment.handleSelection; the argument must be an Integer.
 */
public final class TaskFragmentIntCallback implements Function1 {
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
