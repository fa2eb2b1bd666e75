package com.evernote.task.ui.fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
/**
 * Passes an integer selection on to TaskFragment.onSortSelected; the argument must be an Integer.
 */
public final class TaskFragmentIntCallback implements Function1<Integer, Unit> {
    public TaskFragmentIntCallback(TaskFragment taskFragment) {
        this.fragment = taskFragment;
    }

    public final TaskFragment fragment;

    @Override
    public final Unit invoke(Integer position) {
        TaskFragment.onSortSelected(this.fragment, position);
        return Unit.INSTANCE;
    }
}
