/*
 * Answers swipe questions for task rows by asking the list presenter about each position. It turns
 * a finished swipe into one of three presenter actions, picked by the direction code. Swiping left
 * needs a selectable task, and swiping right needs a selectable unfinished one.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.ui.TaskItemHelper;
import com.evernote.task.ui.presenter.TaskListPresenter2;

class TaskSwipeListener implements TaskItemHelper.SwipeActionListener {
    final TaskFragment fragment;

    TaskSwipeListener(TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.evernote.task.ui.TaskItemHelper.SwipeActionListener
    public boolean canSwipeLeft(int position) {
        return ((TaskListPresenter2) this.fragment.presenter).isSelectableTask(position);
    }

    @Override // com.evernote.task.ui.TaskItemHelper.SwipeActionListener
    public boolean isDueTimeSet(int position) {
        // Tells the swipe helper whether the row already has a due time.
        return ((TaskListPresenter2) this.fragment.presenter).hasDueTime(position);
    }

    @Override // com.evernote.task.ui.TaskItemHelper.SwipeActionListener
    public boolean canSwipeRight(int position) {
        return ((TaskListPresenter2) this.fragment.presenter).isSelectableUnfinished(position);
    }

    @Override // com.evernote.task.ui.TaskItemHelper.SwipeActionListener
    public void onItemSwiped(int position, int direction) {
        // Code 2 updates the task, 4 starts move-to-list and 8 requests a due time; any other code
        // is ignored.
        if (direction == 2) {
            ((TaskListPresenter2) this.fragment.presenter).updateTaskAt(position);
        } else if (direction == 4) {
            ((TaskListPresenter2) this.fragment.presenter).onMoveToListClicked(position);
            // Only the move-to-list case redraws the swiped row, through notifyItemChanged.
            this.fragment.adapter.notifyItemChanged(position);
        } else if (direction == 8) {
            ((TaskListPresenter2) this.fragment.presenter).onTaskDueTimeRequest(position);
        }
    }

    @Override // com.evernote.task.ui.TaskItemHelper.SwipeActionListener
    public boolean isCategorySet(int position) {
        // Tells the swipe helper whether the row sits in a custom list.
        return ((TaskListPresenter2) this.fragment.presenter).isInCustomList(position);
    }
}
