package com.evernote.task.ui.fragment.tasklistfragments;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs once the AI terms are agreed: opens the AI list-creation dialog with the typed keyword.
 */
final class ActivityTrace implements Function0<Unit> {
    private final BaseTaskListFragment fragment;
    private final String keyword;

    ActivityTrace(BaseTaskListFragment fragment, String keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public Unit invoke() {
        BaseTaskListFragment.showAiCreateDialog(fragment, keyword);
        return Unit.INSTANCE;
    }
}
