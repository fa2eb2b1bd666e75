/*
 * One step of a reactive chain. When the incoming flag is true it marks the fragment's task rule
 * dirty and returns the persist result; otherwise it emits FALSE without touching the rule.
 */
package com.evernote.task.ui.fragment;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

class RuleDirtyFunction implements Function<Boolean, Observable<Boolean>> {
    final TaskInputFragment fragment;

    RuleDirtyFunction(TaskInputFragment taskInputFragment) {
        this.fragment = taskInputFragment;
    }

    @Override // io.reactivex.functions.Function
    public Observable<Boolean> apply(Boolean nextTask) throws Exception {
        if (nextTask.booleanValue()) {
            // dirty is set before persistRule, so the saved rule carries the flag.
            this.fragment.taskRule.dirty = 1;
            return this.fragment.taskHelper.persistRule(this.fragment.taskRule);
        }
        return Observable.just(Boolean.FALSE);
    }
}
