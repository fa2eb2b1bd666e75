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
    public void onCategoryExpanded(TaskCategory category, boolean toExpand) {
        ((TaskListPresenter2) this.fragment.presenter).setCategoryExpanded(category, toExpand);
        // The whole adapter is refreshed because expanding or collapsing changes how many rows
        // follow the header.
        this.fragment.adapter.notifyDataSetChanged();
    }
}
