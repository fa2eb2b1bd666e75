package com.evernote.task.ui.fragment;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
/**
 * Keeps the view the selection was made from and passes it, with the integer choice, to
 * TaskFragment.onMoreMenuClicked.
 */
public final class TaskFragmentViewCallback implements Function1<Integer, Unit> {
    public TaskFragmentViewCallback(TaskFragment taskFragment, View view) {
        this.fragment = taskFragment;
        this.view = view;
    }

    public final TaskFragment fragment;
    public final View view;

    @Override
    public final Unit invoke(Integer position) {
        TaskFragment.onMoreMenuClicked(this.fragment, this.view, position);
        return Unit.INSTANCE;
    }
}
