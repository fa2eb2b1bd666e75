package com.evernote.task.ui.fragment;

import android.view.View;

import kotlin.jvm.functions.Function1;
/**
 * Keeps the view the selection was made from and passes it, with the integer choice, to
 * TaskFragment.handleViewSelection.
 */
public final class TaskFragmentViewCallback implements Function1 {
    public TaskFragmentViewCallback(TaskFragment taskFragment, View view) {
        this.fragment = taskFragment;
        this.view = view;
    }

    public final TaskFragment fragment;
    public final View view;

    @Override
    public final Object invoke(Object obj) {
        TaskFragment.handleViewSelection(this.fragment, this.view, (Integer) obj);
        return null;
    }
}
