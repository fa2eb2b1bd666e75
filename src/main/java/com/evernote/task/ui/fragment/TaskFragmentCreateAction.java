/*
 * Kotlin no-argument callback that forwards to TaskFragment.onCreateTaskClicked for the captured
 * fragment and returns Unit.INSTANCE.
 */
package com.evernote.task.ui.fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TaskFragmentCreateAction implements Function0<Unit> {
    public final TaskFragment fragment;

    public TaskFragmentCreateAction(TaskFragment taskFragment) {
        this.fragment = taskFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        TaskFragment.onCreateTaskClicked(this.fragment);
        return Unit.INSTANCE;
    }
}
