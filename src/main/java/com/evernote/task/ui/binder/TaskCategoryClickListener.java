/*
 * Click handler for a category row. It turns the arrow toward the opposite state, then reports the
 * click to the binder's ExpandListener.
 */
package com.evernote.task.ui.binder;

import android.view.View;

import com.evernote.task.model.TaskCategory;

class TaskCategoryClickListener implements View.OnClickListener {
    final TaskCategoryBinder binder;
   final TaskCategory category;
    final TaskCategoryBinder.TaskGroupHolder holder;

    TaskCategoryClickListener(TaskCategoryBinder binder, TaskCategory category, TaskCategoryBinder.TaskGroupHolder holder) {
        this.binder = binder;
        this.category = category;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final boolean isExpanded = category.isExpanded;
        // The target angle is the opposite of the current state. Expanded (0) turns to -90, and
        // collapsed (-90) turns to 0.
        int rotation = isExpanded ? -90 : 0;
        TaskCategoryBinder.animateRotation(binder, holder.arrowView, rotation);
        binder.listener.onExpandChanged(category, isExpanded);
    }
}
