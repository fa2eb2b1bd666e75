/*
 * Kotlin no-argument callback that forwards to TaskFragment.onRefreshTaskList for the captured
 * fragment and returns Unit.INSTANCE.
 */
package com.evernote.task.ui.fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TaskFragmentRefreshAction implements Function0<Unit> {
    public final TaskFragment fragment;

    public TaskFragmentRefreshAction(TaskFragment taskFragment) {
        this.fragment = taskFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        TaskFragment.onRefreshTaskList(this.fragment);
        return Unit.INSTANCE;
    }
}
