package com.evernote.task.ui.fragment;

import com.evernote.task.model.TaskCategory;
import com.evernote.task.ui.binder.TaskCategoryBinder;
import com.evernote.task.ui.presenter.TaskListPresenter2;

/**
 * Routes a category header's expand or collapse toggle to the list presenter and redraws the list.
 */
class CategoryExpandListener implements TaskCategoryBinder.ExpandListener {
    final TaskFragment fragment;

    CategoryExpandListener(TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.evernote.task.ui.binder.TaskCategoryBinder.ExpandListener
    public void onExpandChanged(TaskCategory category, boolean isExpanded) {
        // The binder passes the state before the click: an expanded header collapses and the
        // other way round.
        ((TaskListPresenter2) this.fragment.presenter).toggleCategory(category, !isExpanded);
        // The whole adapter is refreshed because expanding or collapsing changes how many rows
        // follow the header.
        this.fragment.adapter.notifyDataSetChanged();
    }
}
