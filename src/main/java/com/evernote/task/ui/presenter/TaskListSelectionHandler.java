package com.evernote.task.ui.presenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Shows the guide of an empty guide list: the guide text resource (0 for none) and the guide
 * type go to the task list view.
 */
final class TaskListSelectionHandler implements Function2<Integer, String, Unit> {
    final TaskListPresenter2 presenter;

    TaskListSelectionHandler(TaskListPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public Unit invoke(Integer guideTextId, String guideType) {
        TaskListPresenter2.forwardToView(presenter, guideTextId, guideType);
        return Unit.INSTANCE;
    }
}
