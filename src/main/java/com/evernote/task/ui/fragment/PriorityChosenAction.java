/*
 * Kotlin one-argument callback that casts its argument to Integer and passes it, with the
 * fromInput flag, to TaskInputFragment.onPriorityChosen.
 */
package com.evernote.task.ui.fragment;

import kotlin.jvm.functions.Function1;

public final class PriorityChosenAction implements Function1 {
    public final TaskInputFragment fragment;
    /**
     * Fixed at construction, so each caller that needs a different flag needs its own instance.
     */
    public final boolean fromInput;

    public PriorityChosenAction(TaskInputFragment taskInputFragment, boolean z) {
        this.fragment = taskInputFragment;
        this.fromInput = z;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p1) {
        TaskInputFragment.onPriorityChosen(this.fragment, this.fromInput, (Integer) p1);
        return null;
    }
}
