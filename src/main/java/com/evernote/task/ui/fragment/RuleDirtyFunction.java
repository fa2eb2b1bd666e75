package com.evernote.task.ui.fragment;

import io.reactivex.functions.Function;
import tn.t_2;

/**
 * Marks the rule as dirty and saves it only when asked; otherwise it emits false.
 */
class RuleDirtyFunction implements Function<Boolean, t_2> {
    final TaskInputFragment fragment;

    RuleDirtyFunction(TaskInputFragment taskInputFragment) {
        this.fragment = taskInputFragment;
    }

    @Override // io.reactivex.functions.Function
    public t_2 apply(Boolean nextTask) throws Exception {
        if (nextTask.booleanValue()) {
            this.fragment.taskRule.dirty = 1;
            return this.fragment.taskHelper.updateRule(this.fragment.taskRule);
        }
        return t_2.X(Boolean.FALSE);
    }
}
